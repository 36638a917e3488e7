package com.briverex.dxalzwt.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briverex.dxalzwt.R;

import java.util.List;

/**
 * 在线咨询的消息列表适配器：收到的消息靠左，自己发出的消息靠右
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private static final int IMVT_COM_MSG = 0;// 收到的消息
	private static final int IMVT_TO_MSG = 1;// 发出的消息

	private List<ChatMsgEntity> coll;
	private LayoutInflater mInflater;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return coll.get(position).getMsgType() ? IMVT_COM_MSG : IMVT_TO_MSG;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// 按消息方向选行布局
			convertView = mInflater.inflate(entity.getMsgType() ? R.layout.chat_msg_left
					: R.layout.chat_msg_right, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = convertView.findViewById(R.id.chat_tv_date);
			viewHolder.tvUserName = convertView.findViewById(R.id.chat_tv_name);
			viewHolder.tvContent = convertView.findViewById(R.id.chat_tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvSendTime.setText(entity.getDate());
		viewHolder.tvUserName.setText(entity.getName());
		viewHolder.tvContent.setText(entity.getText());
		return convertView;
	}

	static class ViewHolder {
		TextView tvSendTime;
		TextView tvUserName;
		TextView tvContent;
	}
}
