/*
 * Caches the child views of one inflated list-item layout so that an adapter can reuse rows. get
 * either inflates a new layout and stores the holder as its tag, or takes the holder back out of a
 * recycled convertView. The setters find each view by id only once, through a SparseArray, and
 * return the holder so calls can be chained.
 */
package com.briverex.dxalzwt.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    private final SparseArray<View> mViews;
    private int mPosition;
    private View mConvertView;
    
    /**
     * 构造函数，加载布局并将自身设为tag
     */
    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.mConvertView.setTag(this);
    }
    
    /**
     * 获取viewholder，convertView为空时新建，否则复用
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
            int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        } else {
            // The recycled view must have been created by this class, because its tag is cast back
            // to ViewHolder. layoutId is ignored on reuse, so one list must not mix layouts
            // through this path.
            ViewHolder holder = (ViewHolder)convertView.getTag();
            holder.mPosition = position;
            return holder;
        }
    }
    
    /**
     * 获取convertView
     */
    public View getConvertView() {
        return mConvertView;
    }
    
    /**
     * 根据id获取控件
     */
    public <T extends View> T getView(int viewId) {
        // The first lookup for an id searches the view tree and caches the result. A null result
        // is cached too, but it counts as a miss, so that id is searched again on every call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong type fails with ClassCastException at the
        // caller's assignment.
        return (T)view;
    }
    
    /**
     * 设置文本
     */
    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }
    
    /**
     * 设置图片
     */
    public ViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }
    
    /**
     * 设置图片
     */
    public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bm);
        return this;
    }
    
    /**
     * 根据url设置图片
     */
    public ViewHolder setImageByUrl(int viewId, String url) {
    	ImageView view = getView(viewId);
    	// Hands the URL and target view to the ImageLoader instance obtained with 3 and Type.LIFO;
    	// the actual loading happens there.
    	ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(url, view);
    	return this;
    }

	public int getPosition() {
		return mPosition;
	}
}
