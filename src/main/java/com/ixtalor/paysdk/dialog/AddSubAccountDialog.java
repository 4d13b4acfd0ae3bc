/*
 * Shows a dialog where the user enters a nickname for a new sub-account, or switches accounts
 * instead. The Builder collects two callbacks, creates the fragment with a Context that the toasts
 * use, and adds it through a FragmentManager transaction. onCreate sets the style, onCreateView
 * binds views, input filters and click handlers, and onStart sizes the window before it appears.
 * Input is capped at 12 characters, and a typed single space is dropped. Submit rejects a trimmed
 * name that is blank or shorter than 3, and otherwise hands it to the sub-account callback.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.callback.AddSubAccountCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

@SuppressLint("ValidFragment")
public class AddSubAccountDialog extends XTBaseDialog {
	private static final String TAG = "AddSubAccountDialog";

	/**
	 * Set only by the Context constructor, which the Builder uses; the submit toasts are shown
	 * with it.
	 */
	private Context mContext;

	private TextView tvSwitchAccount;
	private EditText etNickname;
	private TextView tvCount;
	private TextView tvCancel;
	private TextView tvSubmit;

	private AddSubAccountCallback mAddSubAccountCallback;  //添加子账号回调
	private View.OnClickListener mSwitchAccountCallback;		//换账号回调

	/**
	 * Leaves the context and both callbacks null; the Builder path uses the Context constructor
	 * and both setters instead.
	 */
	public AddSubAccountDialog() {
	}

	@SuppressLint("ValidFragment")
	public AddSubAccountDialog(Context context ) {
		mContext = context;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

		// Layout and view ids are looked up by resource name through the base class rather than
		// through generated R constants.
		View rootView = inflater.inflate(this.getLayout("xt_dialog_add_sub_account"), container, false);

		tvSwitchAccount = rootView.findViewById(this.getId("xt_tv_switch_account"));
		etNickname = rootView.findViewById(this.getId("xt_et_nickname"));
		tvCount = rootView.findViewById(this.getId("xt_tv_count"));
		tvCancel = rootView.findViewById(this.getId("xt_tv_cancel"));
		tvSubmit = rootView.findViewById(this.getId("xt_tv_submit"));

		// Filters are installed before the watcher and listeners, so every edit already passes the
		// space rule and the 12-character limit.
		setEditTextInhibitInputSpace(etNickname);

		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Trimming means that text made only of spaces counts as empty and shows the
				// enter-nickname toast.
				String nickName = etNickname.getText().toString().trim();
				if ( nickName == null ||  nickName.equals("") ){
					ToastUtil.show(mContext,"请输入昵称");
					return;
				}
				// The 12-character input filter already keeps the text at 12 or fewer, so the
				// short case is the one this check normally catches: "ab" has length 2 and is
				// rejected, while "abc" passes.
				if (nickName.length() < 3  ||  nickName.length() > 12 ){
					ToastUtil.show(mContext,"请输入3-12位的名字");
					return;
				}
				// Nothing here dismisses the dialog after a valid name is passed on, so it stays
				// open unless the callback or the cancel button closes it.
				mAddSubAccountCallback.addSubAccountCallback(nickName);
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});


		etNickname.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String text = editable.toString().trim();
				// Shows the trimmed length against the limit of 12 and is refreshed after every
				// edit, e.g. typing "abcd" gives "4/12".
				tvCount.setText(text.length()+"/12");
			}
		});

		// 快速换账号按钮，点击会触发 快速换账号方法（OnClickListener） 的回调
		tvSwitchAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is dismissed before the switch-account listener runs, and the
				// listener receives the clicked view.
				dismiss();
				mSwitchAccountCallback.onClick(view);
			}
		});

		// Back key and outside touches cannot cancel, so the user closes the dialog through the
		// cancel or switch-account buttons.
		setCancelable(false);
		return rootView;
	}

	// 设置禁止输入空格和最大输入字数
	public static void setEditTextInhibitInputSpace(EditText editText){
		// 这里设置禁止输入空格
		InputFilter noSpaceFilter = new InputFilter() {
			// Drops an insertion only when the inserted text equals a single space; returning null
			// keeps any other input, including a multi-character paste, unchanged.
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (source.equals(" "))
					return "";
				return null;
			}
		};
		// 这里设置禁止输入空格，和最大输入字数
		editText.setFilters(new InputFilter[]{ noSpaceFilter, new InputFilter.LengthFilter(12) });
	}

	/**
	 * Plain assignment; it must happen before the user clicks, because the click handlers call the
	 * stored callbacks directly.
	 */
	public void setAddSubAccountCallback(AddSubAccountCallback callback){
		this.mAddSubAccountCallback = callback;
	}

	public void setmSwitchAccountCallback(View.OnClickListener callback){
		this.mSwitchAccountCallback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The named style is resolved through the base class and applied in onCreate, before the
		// dialog window is built.
		setStyle(DialogFragment.STYLE_NO_FRAME, this.getStyle("XtCustomDialog"));
	}

	@Override
	public void onStart() {
		Window window = getDialog().getWindow();
		WindowManager wm = window.getWindowManager();
		Point size = new Point();
		// 取得屏幕的尺寸
		wm.getDefaultDisplay().getSize(size);
		float rate = 0.82f;
		// Landscape (width >= height) sizes from the shorter side: on 1920x1080, 1080 * 0.82 * 1.1
		// = 974.16, truncated to 974 px.
		if (size.x >= size.y){
			//注意这里的 size.y 因为横屏时 size.y 是小的
			window.getAttributes().width = (int) (size.y * rate * 1.1);
		}else{
			// Portrait uses 88.8% of the screen width: on 1080x1920, 1080 * 0.888 = 959.04, giving
			// 959 px; height is not touched.
			window.getAttributes().width = (int) (size.x * 0.888f);
		}
		window.setGravity(Gravity.CENTER);
		// The width is written into the window attributes before super.onStart() shows the dialog.
		super.onStart();
	}


	/**
	 * 此dialog构造者
	 *
	 */
	public static class Builder{

		private AddSubAccountCallback mmAddSubAccountCallback; // 子账号回调
		private View.OnClickListener mmSwitchAccountCallback; // 换账户回调
		private Bundle mmBundle;

		public Builder(){
			mmBundle = new Bundle();
		}

		public Builder setAddSubAccountCallback(AddSubAccountCallback callback){
			mmAddSubAccountCallback = callback;
			return this;
		}

		public Builder setSwitchAccountCallback(View.OnClickListener callback){
			mmSwitchAccountCallback = callback;
			return this;
		}

		private AddSubAccountDialog create(Context context ){
			AddSubAccountDialog addSubAccountDialog = new AddSubAccountDialog(context);
			addSubAccountDialog.setAddSubAccountCallback(mmAddSubAccountCallback);
			addSubAccountDialog.setmSwitchAccountCallback(mmSwitchAccountCallback);
			return  addSubAccountDialog;
		}

		/**
		 * Returns null without showing anything when no FragmentManager is given; otherwise it
		 * returns the dialog that was added.
		 */
		public AddSubAccountDialog show(Context context, FragmentManager fragmentManager){
			if( null == fragmentManager ){
				LogUtils.e(TAG, "show error : fragment manager is null.");
				return null;
			}
			// create passes the Context and copies both callbacks onto the dialog, so they are in
			// place before any view exists.
			AddSubAccountDialog addSubAccountDialog = this.create(context);
			LogUtils.d(TAG, "show AddSubAccountDialog");
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Adding under TAG lets callers find the dialog again with findFragmentByTag.
			transaction.add(addSubAccountDialog, TAG);
			transaction.show(addSubAccountDialog);
			// Allowing state loss avoids an exception when the host has already saved its state,
			// but a commit made then is not restored.
			transaction.commitAllowingStateLoss();
			return addSubAccountDialog;
		}
	}



}
