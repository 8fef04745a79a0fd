/*
 * Shows a page of 23 crosshair images from assets, color_zx1.png through color_zx23.png, in a
 * three-column grid and lets the user pick one. onCreateView inflates the page and calls intdata,
 * which rebuilds fruitList and hands that same list to a new FruitAdapter. The adapter binds each
 * Fruit to a card with fade-in animations. Tapping a card reloads the asset into a preview dialog.
 * Confirming pushes the bitmap to PrefsFragment.xfc_img when PrefsFragment.xfcpd is 1, and then
 * passes it to mod.saveImg.
 */
package com.norvefen.zxzs;

import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImgsetVp4Activity extends Fragment {
    /**
     * intdata clears and refills this list on every onCreateView.
     */
    private List<Fruit> fruitList = new ArrayList<>();//定义一个图片列表
    private RecyclerView imgset_rec;
    private View mian4view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated with no parent, and intdata reads mian4view to find the
        // RecyclerView, so it must run after this line.
        mian4view = View.inflate(inflater.getContext(), R.layout.activity_imgset_vp, null);
        intdata();
        return mian4view;
    }//返回视图布局activity_imgset_vp

    private void intdata() {
        // The list is cleared before the asset manager is fetched here, and the order does not
        // matter since neither step depends on the other.
        fruitList.clear();
        AssetManager manager = getActivity().getAssets();//找到资产管理器
        try {
            // An IOException here skips the loop, and the grid is still set up below with whatever
            // the list holds, which is nothing.
            manager.list("");//列出资产根目录
            // i runs from 1 to 23, adding color_zx1.png through color_zx23.png in grid order.
            for (int i = 1; i < 24; i++) {//获取图片文件
                String imgtxt = "color_zx" + i + ".png";
                // The bitmap is the thumbnail, and the name is kept so the click handler can
                // decode the asset again.
                Bitmap bitmap = mod.getImageFromAssetsFile(getActivity(), imgtxt);
                Fruit f = new Fruit(bitmap,imgtxt);
                fruitList.add(f);//添加到图片列表
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        imgset_rec = (RecyclerView) mian4view.findViewById(R.id.img_set_vp_rec);
        //创建一个recyclerview列表
        GridLayoutManager g1 = new GridLayoutManager(getActivity(), 3);
        imgset_rec.setLayoutManager(g1);//设置布局管理器
        // The adapter keeps a reference to fruitList, so changes to that list show through the
        // adapter.
        FruitAdapter adapter = new FruitAdapter(fruitList);
        //创建adapter实例
        imgset_rec.setAdapter(adapter);//设置recyclerview的Adapter
    }

    //创建内部类表示Fruit实体
    private class Fruit {
        /**
         * Holds a thumbnail and its asset file name, and both are set once in the constructor.
         */
        private final Bitmap image;
        private final String txt;


        public Fruit(Bitmap bitmap, String txt) {
            this.txt = txt;
            this.image = bitmap;
        }

        public String getTxt() {
            return txt;
        }

        public Bitmap getImage() {
            return image;
        }
    }

    /**
     * Binds Fruit items to cards from item_zx_imgset and turns a confirmed tap into the chosen
     * crosshair image.
     */
    public static class FruitAdapter extends RecyclerView.Adapter<ImgsetVp4Activity.FruitAdapter.ViewHolder> {//继承一个viewholder类适配器
        private List<Fruit> mFruitList;

        static class ViewHolder extends RecyclerView.ViewHolder {//内部类viewholder初始化zx_img zx_cd
            ImageView zx_img;
            CardView zx_cd;
            public ViewHolder(View view) {//初始化内容
                super(view);
                // Looked up once per holder so binds need no lookups.
                zx_img=(ImageView)view.findViewById(R.id.imgset_img);
                zx_cd=(CardView)view.findViewById(R.id.imgset_cd);
            }
        }//完成实例的初始化

        public FruitAdapter(List<Fruit> FruitList) {//适配器的构造方法
            mFruitList = FruitList;
        }


        @NonNull
        @Override
        public ImgsetVp4Activity.FruitAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
            // attachToRoot false gives the item layout params from parent while the RecyclerView
            // attaches it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zx_imgset, parent, false);
            ImgsetVp4Activity.FruitAdapter.ViewHolder holder = new ImgsetVp4Activity.FruitAdapter.ViewHolder(view);
            return holder;
        }


        @Override
        public void onBindViewHolder(@NonNull ImgsetVp4Activity.FruitAdapter.ViewHolder holder, int position) {
            Fruit fruit = mFruitList.get(position);//取出当前位置的图片
            holder.zx_img.setImageBitmap(fruit.getImage());
            // Both animations restart on every bind, so a reused card fades in again. The image
            // goes from 0.1 to full alpha in 400 ms.
            Animation animation= AnimationUtils.loadAnimation(holder.zx_cd.getContext(),R.anim.anim_recycler_item_show);//recycler列表条目淡入动画
            holder.zx_cd.startAnimation(animation);
            AlphaAnimation photoAnim = new AlphaAnimation(0.1f, 1.0f);
            photoAnim.setDuration(400);
            holder.zx_img.startAnimation(photoAnim);
            // Replaced on every bind, the listener captures this position's fruit, so a reused
            // card opens its current image.
            holder.zx_cd.setOnClickListener(new View.OnClickListener() {//对图片监听
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());//显示大图弹出框
                    builder.setTitle("准星图标");
                    View v1 = LayoutInflater.from(v.getContext()).inflate(R.layout.utw_img, null);
                    builder.setView(v1);
                    ImageView u_img=(ImageView)v1.findViewById(R.id.u_img);
                    // The preview is decoded again from the asset by name instead of reusing the
                    // thumbnail.
                    Bitmap bitmap = mod.getImageFromAssetsFile(v.getContext(),fruit.getTxt());
                    u_img.setImageBitmap(bitmap);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The PrefsFragment image changes only when xfcpd is 1, and the save
                            // below always runs.
                            if(PrefsFragment.xfcpd==1)
                            {
                                PrefsFragment.xfc_img.setImageBitmap(bitmap);//设置按钮控件的图标
                                String st=mod.getDataInfo(v.getContext(),"zx_mod.xml");
                                // Only "txt" adds the long toast, and the image is still set and
                                // saved.
                                if(st.equals("txt"))
                                {
                                    Toast.makeText(v.getContext(),"检测到目前使用的是文本准星，请前往主页切换准星系统",Toast.LENGTH_LONG).show();
                                }
                            }
                            // The success toast depends only on the boolean from mod.saveImg.
                            if(mod.saveImg(v.getContext(),bitmap))//保存成功则提示
                            {Toast.makeText(v.getContext(),"已设置准星图标",Toast.LENGTH_LONG).show();}
                        }
                    });
                    // With a null listener this button only dismisses the dialog.
                    builder.setNegativeButton(" 取消", null);//取消无事件
                    //显示
                    builder.show();

                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 23 after a full load.
            return mFruitList.size();
        }

    }


}
