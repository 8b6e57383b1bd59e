/*
 * Backs a ranking list in which each row is a map from string keys to values, and getView binds
 * three of those values into a recycled row layout. The ViewHolder is stored as the row view's
 * tag, so findViewById runs only when a row is first inflated; later calls reuse the holder. The
 * list is kept by reference, so the adapter always reads whatever the caller's list holds at that
 * moment.
 */
package cn.um.ytu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.um.ytu.R;

import java.util.List;
import java.util.Map;

/**
 * 排行榜列表：名次、用户名、已用流量
 */
public class TimelineAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;

	public TimelineAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id belongs to a slot, not to a row's data, and
		// changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// The parent is passed so its layout params apply, but attachToRoot is false because
			// the ListView adds the row itself.
			convertView = inflater.inflate(R.layout.item_user_using_ran, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.lv = (TextView) convertView.findViewById(R.id.item_rank_lv);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.item_userName);
			viewHolder.using = (TextView) convertView.findViewById(R.id.item_using);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// Each value is cast to String, so a map entry of any other type throws ClassCastException
		// here.
		viewHolder.lv.setText((String) map.get("KEY_LV"));
		// 键名带tab，与UserUsingRankActivity一致
		viewHolder.userName.setText((String) map.get("KEY_USER_NAME\t"));
		viewHolder.using.setText((String) map.get("KEY_USING"));
		return convertView;
	}

	static class ViewHolder {
		TextView lv;
		TextView userName;
		TextView using;
	}
}
