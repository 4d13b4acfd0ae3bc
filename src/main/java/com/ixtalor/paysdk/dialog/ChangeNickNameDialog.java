/*
 * Shows a centred dialog for entering a new nickname, with a live character counter and cancel and
 * submit buttons. The Builder creates the dialog with a Context and a ChangeNicknameCallback and
 * adds it through a FragmentManager transaction. Submit passes the trimmed name to the callback,
 * and its only check is that the name is not empty. setCancelable(false) blocks normal cancelling,
 * but a key listener on the dialog still lets the back key dismiss it.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.callback.ChangeNicknameCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

/**
 * @desc  修改昵称
 */
@SuppressLint("ValidFragment")
public class ChangeNickNameDialog extends XTBaseDialog {
	private static final String TAG = "ChangeNickNameDialog";

	/**
	 * Set only by the Context constructor, which the Builder uses; the empty-name toast is shown
	 * with it.
	 */
	private Context mContext;

	private EditText etNickname;
	private TextView tvCount;
	private TextView tvCancel;
	private TextView tvSubmit;

	private ChangeNicknameCallback mChangeNicknameCallback;  //修改昵称回调

	public ChangeNickNameDialog() {
	}

	@SuppressLint("ValidFragment")
	public ChangeNickNameDialog(Context context ) {
		mContext = context;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

		// The layout and view ids are looked up by resource name through the base class.
		View rootView = inflater.inflate(this.getLayout("xt_dialog_change_nickname"), container, false);

		etNickname = rootView.findViewById(this.getId("xt_et_nickname"));
		tvCount = rootView.findViewById(this.getId("xt_tv_count"));
		tvCancel = rootView.findViewById(this.getId("xt_tv_cancel"));
		tvSubmit = rootView.findViewById(this.getId("xt_tv_submit"));

		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The name is trimmed before the check, so a name of only spaces shows the
				// enter-nickname toast instead of reaching the callback.
				String nickName = etNickname.getText().toString().trim();
				if ( nickName == null ||  nickName.equals("") ){
					ToastUtil.show(mContext,"请输入昵称");
					return;
				}
				// The dialog stays open after the name is handed over; the callback is called
				// without a null check.
				mChangeNicknameCallback.addChangeNicknameCallback(nickName);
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
				// Shows the trimmed length against 8 for display only, e.g. "abcde" gives "5/8";
				// it blocks nothing, so counts above 8 can appear.
				tvCount.setText(text.length()+"/8");
			}
		});

		// Turns off framework cancelling by back key and outside touch; the key listener below
		// restores back-key dismissal by itself.
		setCancelable(false);


		// getDialog() is already set here because DialogFragment creates its dialog before it
		// inflates the view. The first back-key event dismisses the dialog and returns true to
		// consume the key; other keys return false and pass through.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK){
                    dialog.dismiss();
                    return true;
                }else{
                    return false;
                }
            }
        });

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applied in onCreate so the named style is in effect before the dialog window is created.
		setStyle(DialogFragment.STYLE_NO_FRAME, this.getStyle("XtTranslucentNoTitle"));
	}

	@Override
	public void onStart() {
		Window window = getDialog().getWindow();
		WindowManager wm = window.getWindowManager();
		Point size = new Point();
		// 取得屏幕的尺寸
		wm.getDefaultDisplay().getSize(size);
		float rate_x = 0.7f;
		float rate_y = 0.5f;
		// Landscape sizes from the screen height: on 1920x1080, width = 1080 * 0.7 * 1.1,
		// truncated to 831, and height = 540.
		if (size.x >= size.y){
			//注意这里的 size.y 因为横屏时 size.y 是小的
			window.getAttributes().width = (int) (size.y * rate_x * 1.1);
			window.getAttributes().height = (int) (size.y * rate_y);

		}else{
			// Portrait sizes both sides from the screen width: on 1080x1920, width = 756 and
			// height = 540.
			window.getAttributes().width = (int) (size.x * rate_x);
			window.getAttributes().height = (int) (size.x * rate_y);
		}
		window.setGravity(Gravity.CENTER);
		super.onStart();
	}

	/**
	 * Plain assignment, called by the Builder's create before the dialog is added, so it is set
	 * before submit can be clicked.
	 */
	public void setChangeNicknameCallback(ChangeNicknameCallback changeNicknameCallback) {
		this.mChangeNicknameCallback = changeNicknameCallback;
	}

	/**
	 * 此dialog构造者
	 *
	 */
	public static class Builder{

		private ChangeNicknameCallback mmChangeNicknameCallback; // 修改昵称回调
		private Bundle mmBundle;


		public Builder(){
			mmBundle = new Bundle();
		}

		public Builder setChangeNicknameback(ChangeNicknameCallback callback){
			mmChangeNicknameCallback = callback;
			return this;
		}

		/**
		 * Passes the Context, which the toast needs, and copies the callback onto the dialog; no
		 * arguments Bundle is attached.
		 */
		private ChangeNickNameDialog create(Context context ){
			ChangeNickNameDialog changeNickNameDialog = new ChangeNickNameDialog(context);
			changeNickNameDialog.setChangeNicknameCallback(mmChangeNicknameCallback);
			return  changeNickNameDialog;
		}

		/**
		 * A null FragmentManager logs an error and returns null; otherwise the dialog is added
		 * under TAG, shown and committed allowing state loss.
		 */
		public ChangeNickNameDialog show(Context context, FragmentManager fragmentManager){
			if( null == fragmentManager ){
				LogUtils.e(TAG, "show error : fragment manager is null.");
				return null;
			}
			ChangeNickNameDialog changeNickNameDialog = this.create(context);
			LogUtils.d(TAG, "show ChangeNickNameDialog");
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(changeNickNameDialog, TAG);
			transaction.show(changeNickNameDialog);
			transaction.commitAllowingStateLoss();
			return changeNickNameDialog;
		}
	}



}
