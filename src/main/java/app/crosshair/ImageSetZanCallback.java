package app.crosshair;

import app.crosshair.ImageSetFragment.ImageSetAdapter;
import app.crosshair.ImageSetFragment.ImageSetAdapter.ImageSetViewHolder;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * On success the body becomes the shown like count, likeStatus turns "1" so the button stops
 * sending, and both are tinted 0xFFE91E63. On failure likeStatus turns "0" again.
 */
class ImageSetZanCallback extends StringCallback {
    final ImageSetAdapter adapter;
    final ImageSetViewHolder holder;

    ImageSetZanCallback(ImageSetAdapter adapter, ImageSetViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onSuccess(Response<String> response) {
        String responseBody = response.body();
        holder.likeCount.setText(responseBody);//服务器端点赞数
        holder.likeStatus.setText("1");//0未赞，1已赞，本地追踪状态
        holder.likeButton.setColorFilter(0xFFE91E63);
        holder.likeCount.setTextColor(0xFFE91E63);
    }

    @Override
    public void onError(Response<String> response) {
        super.onError(response);
        holder.likeStatus.setText("0");
    }
}
