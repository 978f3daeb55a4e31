/*
 * Placeholder panel that inflates an icon, a progress spinner and a message, then switches among
 * error, loading, no-data and hidden states through setEmptyType. In the error state the panel
 * itself becomes the click target, and a tap is passed to the registered OnRetryListener. The
 * no-data state shows text from getNoDataMsg, which setNoDataMsg can replace.
 */
package com.mirazo.music.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirazo.music.R;

public class EmptyLayout extends LinearLayout implements View.OnClickListener {
	private ProgressBar progressBar;
	private ImageView iconView;
	private final Context context;
	private TextView errorText;
	private OnRetryListener retryListener;
	private String noDataMsg;

	public EmptyLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * Both constructors run this. The three view lookups must come after the inflate into this
	 * layout, or setEmptyType would work on null children.
	 */
	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.layout_empty_view, this);
		progressBar = findViewById(R.id.pb_loading);
		iconView = findViewById(R.id.iv_icon);
		errorText = findViewById(R.id.tv_error_msg);
		setBackgroundDrawable(getResources().getDrawable(
				R.drawable.default_image_shape));
	}

	public String getNoDataMsg() {
		// A null custom text and an empty one both fall back to the network_no_data string.
		return TextUtils.isEmpty(noDataMsg) ? getResources().getString(R.string.network_no_data) : noDataMsg;
	}

	@Override
	public void onClick(View v) {
		if (retryListener != null) {
			retryListener.onRetry();
		}
	}

	/**
	 * Values other than 1 to 4 leave every view as it is.
	 */
	public void setEmptyType(int type) {
		switch (type) {
		// 错误
		case 1:
			setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.VISIBLE);

			iconView.setImageResource(R.drawable.ic_do_not_disturb_black_24dp);
			errorText.setText(R.string.network_error);
			// Registering this listener also makes the panel clickable, so taps reach onRetry only
			// after this state has been set.
			setOnClickListener(this);
			break;
		// 加载中
		case 2:
			setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.GONE);
			iconView.setVisibility(View.GONE);

			// Turns off the clickability that state 1 switched on, so taps while loading do not
			// fire a retry.
			setClickable(false);
			break;

		// 无数据
		case 3:
			setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(R.drawable.ic_sentiment_dissatisfied_black_24dp);
			errorText.setText(getNoDataMsg());
			errorText.setVisibility(View.VISIBLE);
			setClickable(false);
			break;
		// 隐藏
		case 4:
			setVisibility(View.GONE);
			break;
		}
	}

	public void setNoDataMsg(int res) {
		// The resource is resolved now, and the text is used the next time state 3 is set.
		this.noDataMsg = getResources().getString(res);
	}

	public void setOnRetryClickListener(OnRetryListener retryListener) {
		this.retryListener = retryListener;
	}

	public interface OnRetryListener {
		void onRetry();
	}
}
