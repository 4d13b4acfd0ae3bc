/*
 * Feeds a ListView with pay-type rows from a PayTypeBean list that the adapter owns and fills by
 * copying. The constructor and setData append to it, refreshData replaces it, and
 * updateChangedItemBean swaps one entry, and each mutator then calls notifyDataSetChanged so the
 * list redraws. getView inflates a row once and caches its child views in a holder kept as the
 * view's tag. On every bind it uses the bean's has_choose value to choose between showing a
 * selection count and showing a checkbox.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.PayTypeBean;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class PayTypeListAdapter extends BaseAdapter {

	private static String						TAG					= "PayTypeListAdapter";											// log
																																// tag

	private Context								mContext;

	private LayoutInflater						layoutInflater;

	private List<PayTypeBean>	payTypeList			= new ArrayList<PayTypeBean> ();

	private String								orderNumber;

	public PayTypeListAdapter(Context mContext , List<PayTypeBean> datas , String orderNumber){

		this.mContext = mContext;
		
		this.orderNumber = orderNumber;

		// The elements are copied, so later changes to the caller's list do not reach the adapter.
		payTypeList.addAll (datas);

		layoutInflater = LayoutInflater.from (mContext);

	}

	public void setData (List<PayTypeBean> datas){

		// Appends rather than replaces: calling it twice with the same two beans gives four rows.
		// refreshData is the call that replaces the contents.
		payTypeList.addAll (datas);
		notifyDataSetChanged ();

	}

	public void refreshData (List<PayTypeBean> datas){

		payTypeList.clear ();
		payTypeList.addAll ( datas );
		notifyDataSetChanged ();

	}

	public void updateChangedItemBean (int position, PayTypeBean changedItem){

		// Replaces the bean at an existing index; an index outside 0 to getCount() - 1 throws
		// IndexOutOfBoundsException.
		payTypeList.set (position , changedItem);
		notifyDataSetChanged ();

	}

	@Override
	public int getCount (){

		if(payTypeList == null){
			return 0;
		}
		
		return payTypeList.size ();
	}

	@Override
	public PayTypeBean getItem (int position){

		return payTypeList.get (position);
	}

	@Override
	public long getItemId (int position){

		return position;
	}

	public View getView (final int position, View convertView, ViewGroup parent){

		PayTypeListHolder holder = null;

		PayTypeBean bean = payTypeList.get (position);

		// A null convertView means no row is free for reuse, so one is inflated and its views are
		// looked up once; a reused row gets the same holder back from its tag.
		if(convertView == null){

			holder = new PayTypeListHolder ();

			convertView = layoutInflater.inflate ( XTInflaterUtils.getLayout (mContext,"xt_pay_type_item") , null);

			holder.llVoucher = convertView.findViewById (  XTInflaterUtils.getId (mContext,"xt_order_ll_voucher") );

			holder.ivPayTypeIcon = convertView.findViewById (  XTInflaterUtils.getId (mContext,"xt_order_iv_icon") );

			holder.tvPayType = convertView.findViewById (  XTInflaterUtils.getId (mContext,"xt_order_tv_pay_type") );

			holder.tvVoucherCount = convertView.findViewById (  XTInflaterUtils.getId (mContext,"xt_order_tv_voucher_count") );

			holder.ivPayTypeCheck = convertView.findViewById (  XTInflaterUtils.getId (mContext,"xt_order_iv_voucher_check") );

			holder.cbPayTypeCheckBox = convertView.findViewById (  XTInflaterUtils.getId (mContext,"xt_order_iv_voucher_checkbox") );

			convertView.setTag (holder);
		}else{

			holder = (PayTypeListHolder) convertView.getTag ();

		}

		// has_choose is parsed as an integer string: "2" shows the selection text and check mark
		// and hides the checkbox, while "0" shows the checkbox instead. A value that is not a
		// number makes parseInt throw NumberFormatException.
		if(Integer.parseInt (bean.getHas_choose ()) > 0){

			holder.tvVoucherCount.setText (bean.getStrSelect ());
			holder.tvVoucherCount.setVisibility (View.VISIBLE);
			holder.ivPayTypeCheck.setVisibility (View.VISIBLE);
			// INVISIBLE keeps the checkbox's space in the row, whereas the count text below uses
			// GONE and gives up its space.
			holder.cbPayTypeCheckBox.setVisibility (View.INVISIBLE);

		}else{
			holder.tvVoucherCount.setText ("");
			holder.tvVoucherCount.setVisibility (View.GONE);
			holder.ivPayTypeCheck.setVisibility (View.INVISIBLE);
			holder.cbPayTypeCheckBox.setVisibility (View.VISIBLE);
			if(!bean.isEnabled ()){
				holder.cbPayTypeCheckBox.setChecked (false);
			}

		}

		holder.tvPayType.setText ( bean.getPay_code_name ());

		String payIconUrl = bean.getIcon ();

		// An empty or null URL skips the image load.
		if( !TextUtils.isEmpty (payIconUrl) ){
			Utils.fillImage (holder.ivPayTypeIcon, payIconUrl);
		}

		return convertView;
	}

	public class PayTypeListHolder{

		public LinearLayout llVoucher;

		public ImageView ivPayTypeIcon;

		public TextView tvPayType;

		public TextView tvVoucherCount;

		public ImageView ivPayTypeCheck;

		public CheckBox cbPayTypeCheckBox;

	}

}
