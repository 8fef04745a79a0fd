/*
 * Handles the server's reply to a like request for one list row. The reply body becomes the row's
 * displayed like count, and the row is recoloured.
 */
package com.norvefen.zxzs;

import com.lzy.okgo.callback.StringCallback;

import com.lzy.okgo.model.Response;

class ZxLikeCallback extends StringCallback {
    final Activity_Gxzx.ZxAdapter adapter;
    final Activity_Gxzx.ZxAdapter.ZxViewHolder holder;
    ZxLikeCallback(Activity_Gxzx.ZxAdapter adapter, Activity_Gxzx.ZxAdapter.ZxViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
    @Override
    public void onSuccess(Response<String> response) {// 回调方法，用于处理服务器响应
        String POST_DATA = response.body(); //返回的点赞数量
        holder.likeText.setText(POST_DATA);//设置点赞数量
        // likeCountText is set to "1" whatever the reply says. The icon tint and the label colour
        // use the same colour int, so the two always match.
        holder.likeCountText.setText("1");//设置最小值
        holder.likeImage.setColorFilter(-1499549); //变色
        holder.likeText.setTextColor(-1499549); }
}
