/*
 * Shows a page of 11 crosshair images from assets, chicken_zx1.png through chicken_zx11.png, in a
 * two-column staggered grid and lets the user pick one. onCreateView inflates the page and calls
 * intdata, which rebuilds fruitList and gives that same list to a new FruitAdapter. On each bind,
 * the adapter sizes every card to half its image's pixel height, so cards in a column can differ
 * in height. Tapping a card reloads the asset into a preview dialog. Confirming pushes the bitmap
 * to PrefsFragment.xfc_img when PrefsFragment.xfcpd is 1, and then passes it to mod.saveImg.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImgsetVp3Activity extends Fragment {
    /**
     * intdata clears and refills this list on every onCreateView.
     */
    private List<ImgsetVp3Activity.Fruit> fruitList = new ArrayList<>();//定义一个图片列表
    private RecyclerView imgset_rec;
    private View mian3view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated with no parent, and intdata uses mian3view to find the
        // RecyclerView, so this assignment must come first.
        mian3view = View.inflate(inflater.getContext(), R.layout.activity_imgset_vp, null);
        intdata();
        return mian3view;
    }//返回视图布局activity_imgset_vp

    private void intdata() {
        // getActivity() is non-null while attached, as the fragment is during onCreateView.
        AssetManager manager = getActivity().getAssets();//找到资产管理器
        fruitList.clear();
        try {
            // If this throws IOException, the loop is skipped and the list below is built empty.
            manager.list("");//列出资产根目录
            // i runs from 1 to 11, adding chicken_zx1.png through chicken_zx11.png in that order.
            for (int i = 1; i < 12; i++) {//获取图片文件
                String imgtxt="chicken_zx"+i+".png";
                // The decoded bitmap is used as the thumbnail and also sets the card height at
                // bind time.
                Bitmap bitmap = mod.getImageFromAssetsFile(getActivity(),imgtxt);
                ImgsetVp3Activity.Fruit f = new ImgsetVp3Activity.Fruit(bitmap,imgtxt);
                fruitList.add(f);//添加到图片列表
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        imgset_rec = (RecyclerView) mian3view.findViewById(R.id.img_set_vp_rec);
        //创建一个recyclerview列表
        StaggeredGridLayoutManager g1 = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        imgset_rec.setLayoutManager(g1);//(参数1列数，参数2方向)
        // The adapter holds a reference to fruitList itself, so clearing fruitList also empties
        // what the adapter sees.
        ImgsetVp3Activity.FruitAdapter adapter = new ImgsetVp3Activity.FruitAdapter(fruitList);
        //创建adapter实例

        imgset_rec.setAdapter(adapter);//设置recyclerview的Adapter
    }

    //创建内部类表示ImgsetVp3Activity.Fruit实体
    private class Fruit {
        /**
         * Pairs a decoded image with its asset file name, and both are fixed at construction.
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
     * Binds Fruit items to cards from item_zx_imgset_ts, with card heights taken from each image,
     * and turns a confirmed tap into the chosen crosshair image.
     */
    public static class FruitAdapter extends RecyclerView.Adapter<ImgsetVp3Activity.FruitAdapter.ViewHolder> {//继承一个viewholder类适配器
        private List<ImgsetVp3Activity.Fruit> mFruitList;

        static class ViewHolder extends RecyclerView.ViewHolder {//内部类viewholder初始化zx_img zx_cd
            ImageView zx_img;
            CardView zx_cd;
            public ViewHolder(View view) {//初始化内容
                super(view);
                // This layout uses the _ts ids, which differ from the ones in the other image
                // pages.
                zx_img=(ImageView)view.findViewById(R.id.imgset_img_ts);
                zx_cd=(CardView)view.findViewById(R.id.imgset_cd_ts);
            }
        }//完成实例的初始化

        public FruitAdapter(List<ImgsetVp3Activity.Fruit> FruitList) {//适配器的构造方法
            mFruitList = FruitList;
        }


        @NonNull
        @Override
        public ImgsetVp3Activity.FruitAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
            // attachToRoot false keeps attachment with the RecyclerView while still giving the
            // card layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zx_imgset_ts, parent, false);
            ImgsetVp3Activity.FruitAdapter.ViewHolder holder = new ImgsetVp3Activity.FruitAdapter.ViewHolder(view);
            return holder;
        }


        @Override
        public void onBindViewHolder(@NonNull ImgsetVp3Activity.FruitAdapter.ViewHolder holder, int position) {
            ImgsetVp3Activity.Fruit fruit = mFruitList.get(position);//取出当前位置的图片
            holder.zx_img.setImageBitmap(fruit.getImage());
            // The height is written on every bind because a recycled card still carries the height
            // set for its previous image.
            ViewGroup.LayoutParams layoutParams=(ViewGroup.LayoutParams) holder.zx_cd.getLayoutParams();
            // Height in pixels is half the bitmap height: a 300 px tall image gives a 150 px card,
            // and an odd 301 px rounds down to 150.
            layoutParams.height=fruit.getImage().getHeight()/2;
            holder.zx_cd.setLayoutParams(layoutParams);
            // The card animation and the 400 ms image fade from 0.1 to 1 alpha restart on every
            // bind.
            Animation animation= AnimationUtils.loadAnimation(holder.zx_cd.getContext(),R.anim.anim_recycler_item_show);//recycler列表条目淡入动画
            holder.zx_cd.startAnimation(animation);
            AlphaAnimation photoAnim = new AlphaAnimation(0.1f, 1.0f);
            photoAnim.setDuration(400);
            holder.zx_img.startAnimation(photoAnim);
            // The listener is set anew on each bind and captures this position's fruit.
            holder.zx_cd.setOnClickListener(new View.OnClickListener() {//对图片监听
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());//显示大图弹出框
                    builder.setTitle("准星图标");
                    View v1 = LayoutInflater.from(v.getContext()).inflate(R.layout.utw_img, null);
                    builder.setView(v1);
                    ImageView u_img=(ImageView)v1.findViewById(R.id.u_img);
                    // The preview is decoded again from the asset by name rather than reusing the
                    // thumbnail.
                    Bitmap bitmap = mod.getImageFromAssetsFile(v.getContext(),fruit.getTxt());
                    u_img.setImageBitmap(bitmap);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // PrefsFragment.xfc_img is updated only when xfcpd is 1, and the save
                            // below runs either way.
                            if(PrefsFragment.xfcpd==1)
                            {
                                PrefsFragment.xfc_img.setImageBitmap(bitmap);//设置按钮控件的图标
                                String st=mod.getDataInfo(v.getContext(),"zx_mod.xml");
                                // Only "txt" adds the long toast, and the image is still applied.
                                if(st.equals("txt"))
                                {
                                    Toast.makeText(v.getContext(),"检测到目前使用的是文本准星，请前往主页切换准星系统",Toast.LENGTH_LONG).show();
                                }
                            }
                            // The success toast shows only when mod.saveImg returns true.
                            if(mod.saveImg(v.getContext(),bitmap))//保存成功则提示
                            {Toast.makeText(v.getContext(),"已设置准星图标",Toast.LENGTH_LONG).show();}
                        }
                    });
                    // A null listener means this button only dismisses the dialog.
                    builder.setNegativeButton(" 取消", null);//取消无事件
                    //显示
                    builder.show();

                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 11 after a full load, or fewer if loading stopped early.
            return mFruitList.size();
        }

    }


}
