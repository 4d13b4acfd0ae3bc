/*
 * Shows activity entries, each with a title, description, creation time and read-state badge, from
 * a list the adapter owns. setData clears and refills that list, addData appends to it, and both
 * then call notifyDataSetChanged. getView inflates a row once and keeps its four text views in an
 * ActiveListHolder stored as the view tag. On every bind it sets the title colour and the badge
 * from is_read.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.PcenterActiveBean;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class PecenterActiveAdapter extends BaseAdapter {

	private static String					TAG				= "PecenterActiveAdapter";		// log
																					// tag

	private Context							mContext;

	private LayoutInflater					layoutInflater;

	private List<PcenterActiveBean>	activeList		= new ArrayList<PcenterActiveBean> ();

	public PecenterActiveAdapter(Context mContext){

		this.mContext = mContext;

		layoutInflater = LayoutInflater.from (mContext);

	}

	public void setData (List<PcenterActiveBean> activeLists){
		// Clearing first makes this a replace; the caller's list is copied element by element, not
		// kept.
		activeList.clear ();
		activeList.addAll (activeLists);
		notifyDataSetChanged ();

	}
	
	public void addData(List<PcenterActiveBean> activeLists){
		// Appends without checking for duplicates, so passing the same page twice shows it twice.
		activeList.addAll (activeLists);
		notifyDataSetChanged ();
	}

	@Override
	public int getCount (){
		
		if(activeList == null){
			return 0;
		}

		return activeList.size ();
	}

	@Override
	public Object getItem (int position){

		return activeList.get (position);
	}

	@Override
	public long getItemId (int position){

		return position;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent){

		ActiveListHolder holder = null;

		PcenterActiveBean bean = activeList.get (position);

		// Views are inflated and looked up only when no recycled row is given, and a recycled row
		// must carry the holder set below.
		if (null == convertView){

			holder = new ActiveListHolder ();

			convertView = layoutInflater.inflate ( XTInflaterUtils.getLayout (mContext,"xt_active_list_item") , null);

			holder.title = convertView.findViewById (XTInflaterUtils.getId (mContext,"xt_active_tv_title")) ;

			holder.desc = convertView.findViewById ( XTInflaterUtils.getId (mContext,"xt_active_tv_desc") );

			holder.time = convertView.findViewById (  XTInflaterUtils.getId (mContext,"xt_active_tv_time") );

			holder.status = convertView.findViewById (  XTInflaterUtils.getId (mContext,"xt_active_tv_status") );

			convertView.setTag (holder);
		}else{

			holder = (ActiveListHolder) convertView.getTag ();

		}

		holder.title.setText (bean.getTitle ());
		holder.desc.setText ( bean.getDescription () );

		holder.time.setText (bean.getCreatetime ());

		// Only is_read == 1 counts as read and greys the title; 0 or any other value gets the
		// black title. Both branches set a colour so a recycled row never keeps the previous row's
		// colour.
		if(bean.getIs_read () == 1){
			holder.title.setTextColor ( mContext.getResources ().getColor (  XTInflaterUtils.getColor (mContext,"xt_color_zi_hui4")) );
		}else {
			holder.title.setTextColor ( mContext.getResources ().getColor ( XTInflaterUtils.getColor (mContext,"xt_color_zi_black")) );
		}
		// The same test drives the badge text and background, and both branches set both so a
		// reused row never shows a stale badge.
		if(bean.getIs_read () == 1){
			holder.status.setText ("已读");
			holder.status.setBackgroundResource (  XTInflaterUtils.getDrawable (mContext,"xt_feedback_unreply") );
		}else{
			holder.status.setText ("未读");
			holder.status.setBackgroundResource (  XTInflaterUtils.getDrawable (mContext,"xt_feedback_reply") );
		}

		return convertView;
	}

	public class ActiveListHolder{

		public TextView title;
		public TextView desc;

		public TextView time;

		public TextView status;

	}

}
