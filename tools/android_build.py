#!/usr/bin/env python3
"""Android steps of the Maven build (generate-sources), run from the project root.

1. Unpacks every AAR that Maven copied to target/aar and puts its classes where javac and surefire see them.
2. Rewrites the AAR resources that Debian's aapt (v1) refuses (see shared ANDROID-BUILD facts).
3. Links src/main/res, the manifest and src/main/assets with every AAR's res into R sources and a
   resource apk, and writes Robolectric's test_config.properties for it.
4. Builds the JNI library "test" (src/main/c) for this machine into target/native.

Usage: android_build.py <java.home>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

JAVA_HOME = sys.argv[1] if len(sys.argv) > 1 else os.environ.get("JAVA_HOME", "")
T = "target"
AAR = os.path.join(T, "aar")
FIXED = os.path.join(T, "aar-res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
TEST_ONLY = {"monitor"}
IGNORE = "!.svn:!.git:.*:<dir>_*:!CVS:!thumbs.db:!picasa.ini:!*.scc:*~:*-v31:*-v32:*-v33:*-v34"


def run(cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(" ".join(cmd) + "\n" + r.stdout + r.stderr)
        sys.exit(r.returncode)
    return r.stdout


def unzip_classes(aar_dir, dest):
    jars = [os.path.join(aar_dir, "classes.jar")]
    libs = os.path.join(aar_dir, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if n.endswith(".class"):
                        z.extract(n, dest)


def fix_values(text):
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

    def styleable(m):
        body = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', m.group(0))
        seen = set()

        def once(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                return ""
            seen.add(name)
            return a.group(0)
        return re.sub(r'<attr [^>]*/>|<attr [^>]*[^/]>.*?</attr>', once, body, flags=re.S)
    return re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)


def fix_res(name, src):
    dest = os.path.join(FIXED, name)
    stamp = dest + ".done"
    if os.path.exists(stamp):
        return dest
    shutil.rmtree(dest, ignore_errors=True)
    shutil.copytree(src, dest)
    macros = {}
    for root, _, files in os.walk(dest):
        for f in files:
            if os.path.basename(root).startswith("values") and f.endswith(".xml"):
                with open(os.path.join(root, f), encoding="utf-8") as fh:
                    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', fh.read()))
    for root, _, files in os.walk(dest):
        for f in files:
            if not f.endswith(".xml"):
                continue
            p = os.path.join(root, f)
            with open(p, encoding="utf-8") as fh:
                text = fh.read()
            folder = os.path.basename(root)
            new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
            if folder.startswith("values"):
                new = fix_values(new)
            else:
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(p, "w", encoding="utf-8") as fh:
                    fh.write(new)
    open(stamp, "w").close()
    return dest


def lstar_apk():
    """A tiny 'android' package that declares android:lStar with its SDK id, for core 1.7+."""
    d = os.path.join(T, "lstar")
    apk = os.path.join(T, "lstar.apk")
    if os.path.exists(apk):
        return apk
    os.makedirs(os.path.join(d, "res", "values"), exist_ok=True)
    with open(os.path.join(d, "AndroidManifest.xml"), "w") as fh:
        fh.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(os.path.join(d, "res", "values", "attrs.xml"), "w") as fh:
        fh.write('<resources>\n<attr name="lStar" format="float"/>\n'
                 '<public type="attr" name="lStar" id="0x01010647"/>\n</resources>\n')
    run(["aapt", "package", "-f", "-x", "-M", os.path.join(d, "AndroidManifest.xml"),
         "-S", os.path.join(d, "res"), "-F", apk])
    return apk


def main():
    classes = os.path.join(T, "classes")
    test_classes = os.path.join(T, "test-aar-classes")
    res_dirs, packages = [], []
    for aar in sorted(f for f in os.listdir(AAR) if f.endswith(".aar")):
        name = aar[:-4]
        d = os.path.join(AAR, name)
        if not os.path.isdir(d):
            with zipfile.ZipFile(os.path.join(AAR, aar)) as z:
                z.extractall(d)
        dest = test_classes if name in TEST_ONLY else classes
        stamp = os.path.join(dest, ".aar-" + name)
        if not os.path.exists(stamp):
            unzip_classes(d, dest)
            open(stamp, "w").close()
        if name in TEST_ONLY:
            continue
        with open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8") as fh:
            pkg = re.search(r'package="([^"]+)"', fh.read()).group(1)
        res = os.path.join(d, "res")
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(fix_res(name, res))
        packages.append(pkg)

    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "--ignore-assets", IGNORE, "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
    for r in res_dirs:
        cmd += ["-S", r]
    if os.path.isdir("src/main/assets"):
        cmd += ["-A", "src/main/assets"]
    cmd += ["--extra-packages", ":".join(sorted(set(packages))), "-I", FRAMEWORK, "-I", lstar_apk(),
            "-J", gen, "-F", os.path.join(T, "resources.ap_")]
    run(cmd)

    cfg = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as fh:
        fh.write("android_merged_manifest=src/main/AndroidManifest.xml\n"
                 "android_resource_apk=target/resources.ap_\n"
                 "android_custom_package=com.norvefen.zxzs\n")

    native = os.path.join(T, "native")
    os.makedirs(native, exist_ok=True)
    run(["gcc", "-shared", "-fPIC", "-O2", "-I", os.path.join(JAVA_HOME, "include"),
         "-I", os.path.join(JAVA_HOME, "include", "linux"), "-o", os.path.join(native, "libtest.so"),
         "src/main/c/test.c"])


if __name__ == "__main__":
    main()
