/*
 * Shows notice entries in a ListView: title, description, creation time and a badge that marks
 * whether the notice was read. The adapter keeps its own list, which setData clears and refills
 * and addData extends, and both then call notifyDataSetChanged. getView builds a row once, keeps
 * its text views in a NoticeListHolder stored as the tag, and rebinds text, title colour and badge
 * for each position.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.PcenterNoticeBean;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class PecenterNoticeAdapter extends BaseAdapter {

	private static String					TAG				= "PecenterNoticeAdapter";		// log
																							// tag

	private Context							mContext;

	private LayoutInflater					layoutInflater;

	private List<PcenterNoticeBean>	noticeList		= new ArrayList<PcenterNoticeBean> ();

	public PecenterNoticeAdapter(Context mContext){

		this.mContext = mContext;

		layoutInflater = LayoutInflater.from (mContext);

	}

	public void setData (List<PcenterNoticeBean> noticeLists){
		noticeList.clear ();
		// Copies the given notices into the adapter's own list after clearing it, so the caller
		// may reuse or change its list afterwards.
		noticeList.addAll (noticeLists);
		notifyDataSetChanged ();

	}
	
	public void addData(List<PcenterNoticeBean> noticeLists){
		// Adds the notices to the end of the current ones; repeated entries are kept as given.
		noticeList.addAll (noticeLists);
		notifyDataSetChanged ();
	}

	@Override
	public int getCount (){
		
		if(noticeList == null){
			return 0;
		}

		return noticeList.size ();
	}

	@Override
	public Object getItem (int position){

		return noticeList.get (position);
	}

	@Override
	public long getItemId (int position){

		return position;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent){

		NoticeListHolder holder = null;

		PcenterNoticeBean bean = noticeList.get (position);

		// Each new row is inflated and its views are looked up once; recycled rows bring their
		// holder back from the tag.
		if (null == convertView){

			holder = new NoticeListHolder ();

			convertView = layoutInflater.inflate ( XTInflaterUtils.getLayout (mContext,"xt_notice_list_item") , null);

			holder.title = convertView.findViewById ( XTInflaterUtils.getId (mContext,"xt_notice_tv_title") );

			holder.desc = convertView.findViewById (  XTInflaterUtils.getId (mContext,"xt_notice_tv_desc") );

			holder.time = convertView.findViewById (  XTInflaterUtils.getId (mContext,"xt_notice_tv_time") );

			holder.status = convertView.findViewById (  XTInflaterUtils.getId (mContext,"xt_notice_tv_status") );

			convertView.setTag (holder);
		}else{

			holder = (NoticeListHolder) convertView.getTag ();

		}

		holder.title.setText (bean.getTitle ());
		holder.desc.setText (bean.getDescription());

		holder.time.setText (bean.getCreatetime ());

		// is_read == 1 greys the title; any other value, such as 0, shows it in black. The colour
		// is set in both cases because rows are reused across positions.
		if(bean.getIs_read () == 1){
			holder.title.setTextColor ( mContext.getResources ().getColor (  XTInflaterUtils.getColor (mContext,"xt_color_zi_hui4")) );
		}else {
			holder.title.setTextColor (  mContext.getResources ().getColor (  XTInflaterUtils.getColor (mContext,"xt_color_zi_black")));
		}
		
		// The badge text and background follow the same is_read test, and each branch sets both so
		// a reused row shows this notice's state.
		if(bean.getIs_read () == 1){
			holder.status.setText ("已读");
			holder.status.setBackgroundResource (  XTInflaterUtils.getDrawable (mContext,"xt_feedback_unreply") );
		}else{
			holder.status.setText ("未读");
			holder.status.setBackgroundResource (  XTInflaterUtils.getDrawable (mContext,"xt_feedback_reply") );
		}

		return convertView;
	}

	public class NoticeListHolder{
		
        public TextView title;
		
		public TextView desc;

        public TextView time;

        public TextView status;

	}

}
