package app.crosshair;

/**
 * Tab 多彩渐变: the same grid as ZxImgSetFragment, for the server's list key "gradient_zx".
 */
public class GradientImgsetFragment extends ZxImgSetFragment {
    @Override
    protected String listKey() {
        return "gradient_zx";
    }
}
