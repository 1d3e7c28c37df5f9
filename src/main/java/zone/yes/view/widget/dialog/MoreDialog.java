/*
 * A bottom-anchored Android dialog whose option rows are rebuilt on demand from arrays or topic
 * lists supplied by the caller. One cached instance is handed out by getInstance, which creates it
 * again when its activity has been destroyed; resetContext replaces it outright. Callers fill the
 * dialog with one reset*Button builder, which clears the container and adds rows, and then call
 * show; menu and horizontal rows send clicks through the shared onClick to MoreOnClickListener,
 * while topic rows call MoveOnClickListener directly. dismiss restores the margin, listeners,
 * background and cancel button, so the next caller starts from the defaults.
 */
package zone.yes.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.List;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;

/**
 * 底部更多选项弹窗
 */
public class MoreDialog extends Dialog implements View.OnClickListener {

	/**
	 * Used as both the log tag and the message prefix when a topic thumbnail fails to load.
	 */
	public static final String TAG = MoreDialog.class.getName();

	/**
	 * One static instance is shared by every caller, and it keeps the Context it was built with.
	 */
	private static MoreDialog moreDialog;

	// 相对于屏幕的比例
	private float item_margin_left = 0.4f;

	/**
	 * The listener is cleared on every dismiss, so it must be set again before each show that
	 * needs it.
	 */
	public void setMoreOnClickListener(MoreOnClickListener moreOnClickListener) {
		this.moreOnClickListener = moreOnClickListener;
	}

	/**
	 * Cleared on every dismiss, like the menu listener; only rows built by resetMoveDialogButton
	 * call it.
	 */
	public void setMoveOnClickListener(MoveOnClickListener moveOnClickListener) {
		this.moveOnClickListener = moveOnClickListener;
	}

	/**
	 * A fraction of CommonConstant.MOBSCREENWIDTH used as the left inset of rows in
	 * resetMenuDialogButton; with a width of 1080 px the default 0.4 gives 432 px. The value is
	 * read only while rows are built, so it must be set before that call, and dismiss puts it back
	 * to 0.4.
	 */
	public void setItemLeftMargin(float item_margin_left) {
		this.item_margin_left = item_margin_left;
	}

	/**
	 * Looked up once in initDialog from the ys_dialog_more layout, and reused by every builder.
	 */
	private TextView txtTitle, btnCancel;
	private LinearLayout moreLayout;

	private MoreOnClickListener moreOnClickListener;
	private MoveOnClickListener moveOnClickListener;

	/**
	 * Later calls return the cached dialog and ignore their own Context argument, unless the
	 * cached dialog's activity has been destroyed.
	 */
	public static MoreDialog getInstance(Context context) {
		// Because && binds tighter than ||, the dialog is rebuilt when none is cached, or when the
		// argument is non-null and the cached context is an Activity that isDestroyed reports as
		// gone. A null argument, or a cached context that is not an Activity, always returns the
		// existing dialog.
		if (moreDialog == null || context != null && moreDialog.context instanceof Activity && ((Activity) moreDialog.context).isDestroyed()) {
			moreDialog = new MoreDialog(context);
		}
		return moreDialog;
	}

	/**
	 * Always builds a new dialog bound to the given context; the previous instance is dropped from
	 * the cache without any call on it.
	 */
	public static MoreDialog resetContext(Context context) {
		moreDialog = new MoreDialog(context);
		return moreDialog;
	}

	/**
	 * Private, so instances come only from getInstance and resetContext.
	 */
	private MoreDialog(Context context) {
		super(context, R.style.popup_dialog);
        // The context must be stored before initDialog, because initDialog reads it to work out
        // the window width.
        this.context = context;
		initDialog();
	}

	private void initDialog() {
		// The content view has to be set before the findViewById lookups below, or they find
		// nothing.
		setContentView(R.layout.ys_dialog_more);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		// The width comes from ViewUtil.getWidthMin, the height wraps the rows and the gravity
		// pins the window to the bottom edge.
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.width = ViewUtil.getWidthMin(context);
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(windowParams);

		txtTitle = (TextView) findViewById(R.id.more_txt_title);
		moreLayout = (LinearLayout) findViewById(R.id.dialog_more_layout);
		btnCancel = (TextView) findViewById(R.id.more_btn_cancel);

		// Cancel only dismisses and does not go through onClick, so MoreOnClickListener is not
		// told about it.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * Used to inflate resources, to build every row view and, in getInstance, to decide whether
	 * the cached dialog is stale.
	 */
	private Context context;

	/**
	 * Resolves the title from a string resource and passes null checks, so no row gets a
	 * checkmark.
	 */
	public MoreDialog resetMenuDialogButton(int title_res, String[] names,
			int[] ress, int[] colors, int[] ids, boolean[] bols) {
		return resetMenuDialogButton(
				context.getResources().getString(title_res), names, ress,
				colors, ids, bols, null);
	}

	/**
	 * Same as the full builder with a plain-string title and no checkmarks.
	 */
	public MoreDialog resetMenuDialogButton(String title_str, String[] names,
			int[] ress, int[] colors, int[] ids, boolean[] bols) {
		return resetMenuDialogButton(title_str, names, ress, colors, ids, bols,
				null);
	}

	/**
	 * The arrays run in parallel with names: ress, colors, ids and bols must each be at least
	 * names.length long, and checks may be null. Each visible row is a vertical clickable layout
	 * holding a horizontal one with an optional icon, weighted text and an optional checkmark,
	 * followed by a thin divider.
	 */
	public MoreDialog resetMenuDialogButton(String title, String[] names,
			int[] ress, int[] colors, int[] ids, boolean[] bols, boolean[] checks) {
		/**
		 * 标题
		 */
		txtTitle.setText(title);
		// Clears the rows left by an earlier build on the cached dialog, so they do not pile up.
		moreLayout.removeAllViews();
		/**
		 * 选项
		 */
		final int size = names.length;

		for (int i = 0; i < size; i++) {
			// With names {A,B,C} and bols {true,false,true}, the rows A and C are built with
			// ids[0] and ids[2], each followed by a divider, so the container ends up with four
			// children.
			if (bols[i]) {

				LinearLayout layout = new LinearLayout(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(layoutParams);
				// The outer layout carries ids[i] and is the view passed to onClick, so callers
				// tell rows apart by v.getId().
				layout.setOnClickListener(this);
				layout.setId(ids[i]);
				layout.setOrientation(LinearLayout.VERTICAL);

				LinearLayout layout01 = new LinearLayout(context);
				LinearLayout.LayoutParams layoutParams01 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams01.leftMargin = (int) (CommonConstant.MOBSCREENWIDTH * item_margin_left);
				layout01.setLayoutParams(layoutParams01);
				layout01.setOrientation(LinearLayout.HORIZONTAL);

				TextView txt01 = new TextView(context);
				LinearLayout.LayoutParams txtParams01 = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Width 0 with weight 1 lets the text take whatever space the icon and the
				// checkmark leave.
				txtParams01.weight = 1;
				txt01.setLayoutParams(txtParams01);
				int txt_padding = DisplayUtil.dp2px(10);
				txt01.setTextColor(colors[i]);
				// The size is given in pixels from dp2px, so it follows density but not the user's
				// font scale.
				txt01.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(16));
				txt01.setPadding(txt_padding, txt_padding, txt_padding, txt_padding);
				txt01.setText(names[i]);

                // A resource of 0 means no icon; any other value is used as a drawable resource.
                if (ress[i] != 0) {
                    ImageView img01 = new ImageView(context);
                    LinearLayout.LayoutParams imgParams01 = new LinearLayout.LayoutParams(DisplayUtil.dp2px(20),
                            DisplayUtil.dp2px(20));
                    imgParams01.gravity = Gravity.CENTER;
                    img01.setLayoutParams(imgParams01);
                    img01.setBackgroundResource(ress[i]);
                    layout01.addView(img01);
                }

                layout01.addView(txt01);

                // When checks is non-null it must be at least names.length long; a true entry adds
                // the as_done mark on the right.
                if (checks != null && checks[i]) {

                    ImageView img02 = new ImageView(context);
                    LinearLayout.LayoutParams imgParams02 = new LinearLayout.LayoutParams(DisplayUtil.dp2px(20),
                            DisplayUtil.dp2px(20));
                    imgParams02.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    imgParams02.rightMargin = DisplayUtil.dp2px(20);
                    img02.setLayoutParams(imgParams02);
                    img02.setBackgroundResource(R.drawable.as_done);
                    layout01.addView(img02);
                }

				layout.addView(layout01);
				moreLayout.addView(layout);

				View line01 = new View(context);
				LinearLayout.LayoutParams lineParams01 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						DisplayUtil.dp2px(0.3f));
				line01.setLayoutParams(lineParams01);
				line01.setBackgroundColor(0x50aaaaaa);
				moreLayout.addView(line01);
			}
		}
		// Returns this object, the dialog whose rows were just built.
		return this;
	}

	/**
	 * Like resetMenuDialogButton but with no icons, no left inset and centered text.
	 */
	public MoreDialog resetMenuDialogNoIconButton(String title, String[] names,
			int[] colors, int[] ids, boolean[] bols, boolean[] checks) {
		/**
		 * 标题
		 */
		txtTitle.setText(title);
		moreLayout.removeAllViews();
		/**
		 * 选项
		 */
		final int size = names.length;

		for (int i = 0; i < size; i++) {
			if (bols[i]) {

				LinearLayout layout = new LinearLayout(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(layoutParams);
				layout.setOnClickListener(this);
				layout.setId(ids[i]);
				layout.setOrientation(LinearLayout.VERTICAL);

				LinearLayout layout01 = new LinearLayout(context);
				LinearLayout.LayoutParams layoutParams01 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams01.leftMargin = 0;
				layout01.setLayoutParams(layoutParams01);
				layout01.setOrientation(LinearLayout.HORIZONTAL);

				TextView txt01 = new TextView(context);
				LinearLayout.LayoutParams txtParams01 = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				txtParams01.weight = 1;
				txt01.setLayoutParams(txtParams01);
				txt01.setGravity(Gravity.CENTER);
				int txt_padding = DisplayUtil.dp2px(10);
				txt01.setTextColor(colors[i]);
				txt01.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(16));
				txt01.setPadding(txt_padding, txt_padding, txt_padding, txt_padding);
				txt01.setText(names[i]);

				layout01.addView(txt01);

				if (checks != null && checks[i]) {

					ImageView img02 = new ImageView(context);
					LinearLayout.LayoutParams imgParams02 = new LinearLayout.LayoutParams(DisplayUtil.dp2px(20),
							DisplayUtil.dp2px(20));
					imgParams02.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
					imgParams02.rightMargin = DisplayUtil.dp2px(20);
					img02.setLayoutParams(imgParams02);
					img02.setBackgroundResource(R.drawable.as_done);
					layout01.addView(img02);

					// The checkmark takes 20 dp plus a 20 dp right margin on the right, so a 40 dp
					// left margin on the text keeps it centered. The params object was already
					// attached above, so this change still applies at layout.
					txtParams01.leftMargin = DisplayUtil.dp2px(20) * 2;
				}

				layout.addView(layout01);
				moreLayout.addView(layout);

				View line01 = new View(context);
				LinearLayout.LayoutParams lineParams01 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						DisplayUtil.dp2px(0.3f));
				line01.setLayoutParams(lineParams01);
				line01.setBackgroundColor(0x50aaaaaa);
				moreLayout.addView(line01);
			}
		}
		return this;
	}

	/**
	 * Lists the topics the item may be moved to. A topic needs pinned type ITEM_PINNED_ITEM, open
	 * scope and an id present in opTips; the item itself must be public, and column topics are
	 * offered only when itemEntity.uid equals Variable.ME_ID. topicLites and itemEntity must be
	 * non-null.
	 */
	public MoreDialog resetMoveDialogButton(final List<YSTopicLiteEntity> topicLites,
											YSItemEntity itemEntity,
											final int[] opTips) {
		/**
		 * 标题
		 */
		txtTitle.setText(R.string.more_dialog_move_title);
		moreLayout.removeAllViews();

		int size = topicLites.size();

		for (int i = 0; i < size; i++) {
			boolean bool_01 = (topicLites.get(i).item_pinned_type == YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM);
			boolean bool_02 = (topicLites.get(i).scope == YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_OPEN);
			// This test does not depend on i, so a non-public item yields an empty list.
			boolean bool_03 = (itemEntity.scope == YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_PUBLIC);
			// False only for a column topic when the item belongs to someone other than the
			// current user.
			boolean bool_04 = !(topicLites.get(i).belong == YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COLUMN &&
                                itemEntity.uid != Variable.ME_ID);

			if (bool_01 &&
				bool_02 &&
				bool_03 &&
				bool_04) {// 仅公开话题与公开内容；专栏只对自己的内容开放
				// The break after the first match gives one row per topic even when opTips repeats
				// an id.
				for (final int tip : opTips) {
					if (topicLites.get(i).id == tip) {
						LinearLayout item = new LinearLayout(context);
						LinearLayout.LayoutParams liParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						item.setLayoutParams(liParams);
						item.setOrientation(LinearLayout.HORIZONTAL);

						ImageView imageView = new ImageView(context);
						LinearLayout.LayoutParams imParams = new LinearLayout.LayoutParams(
								DisplayUtil.dp2px(45),
								DisplayUtil.dp2px(45));
						imageView.setLayoutParams(imParams);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// The thumbnail loads asynchronously into the ImageView; on failure the
						// URL is only logged and the image stays empty.
						ImageLoader.getInstance().displayImage(topicLites.get(i).pic + "!100",
                                new ImageLoaderViewAware(imageView),
                                new YSImageLoadingListener(200) {
                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
                                    }
                                });


						TextView textView = new TextView(context);
						LinearLayout.LayoutParams liTxParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						liTxParams.rightMargin = DisplayUtil.dp2px(40);
						liTxParams.gravity = Gravity.CENTER;
						textView.setLayoutParams(liTxParams);
						int tx_padding = DisplayUtil.dp2px(10);
						textView.setTextColor(Color.WHITE);
						textView.setGravity(Gravity.CENTER);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(16));
						textView.setPadding(tx_padding, tx_padding, tx_padding, tx_padding);
						textView.setText(topicLites.get(i).name);

						item.addView(imageView);
						item.addView(textView);
						moreLayout.addView(item);

						View line = new View(context);
						LinearLayout.LayoutParams liParams01 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								DisplayUtil.dp2px(0.3f));
						line.setLayoutParams(liParams01);
						line.setBackgroundColor(0x50aaaaaa);
						moreLayout.addView(line);

						// Copies i for the anonymous listener, which reads topicLites again at
						// click time, so the list must still hold index pos when the row is
						// tapped.
						final int pos = i;
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The listener may already be null, because dismiss clears it.
								if (moveOnClickListener != null) {
									moveOnClickListener.onClick(topicLites.get(pos).id, topicLites.get(pos).name);
								}
							}
						});

						break;
					}
				}
			}
		}

		return this;
	}

	/**
	 * Builds a single row of equal-width cells with an icon above text; every entry is shown,
	 * since there is no bols filter. It hides the cancel button and sets a black background, and
	 * dismiss undoes both.
	 */
	public MoreDialog resetHorizontalDialogButton(String title, int[] names,
											  int[] ress, int[] colors, int[] ids) {
		/**
		 * 标题
		 */
		txtTitle.setText(title);
		moreLayout.removeAllViews();
		// 隐藏取消按钮
		btnCancel.setVisibility(View.GONE);
		moreLayout.setBackgroundResource(R.color.ys_black);
		/**
		 * 选项
		 */
		LinearLayout mlayout;
		LinearLayout.LayoutParams mlayoutParams;
		mlayout = new LinearLayout(context);
		mlayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mlayoutParams.topMargin = DisplayUtil.dp2px(10);
		mlayoutParams.bottomMargin = DisplayUtil.dp2px(20);
		mlayout.setOrientation(LinearLayout.HORIZONTAL);
		mlayout.setLayoutParams(mlayoutParams);

		final int size = names.length;

		for (int i = 0; i < size; i++) {

			LinearLayout layout01 = new LinearLayout(context);
			LinearLayout.LayoutParams layoutParams01 = new LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// Width 0 with weight 1 splits the row evenly; four entries give each cell a quarter.
			layoutParams01.weight = 1;
			layout01.setId(ids[i]);
			layout01.setOnClickListener(this);
			layout01.setLayoutParams(layoutParams01);
			layout01.setOrientation(LinearLayout.VERTICAL);

			ImageView img01 = new ImageView(context);
			LinearLayout.LayoutParams imgParams01 = new LinearLayout.LayoutParams(DisplayUtil.dp2px(30),
					DisplayUtil.dp2px(30));
			imgParams01.gravity = Gravity.CENTER;
			img01.setLayoutParams(imgParams01);
			img01.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img01.setBackgroundResource(ress[i]);

			TextView txt01 = new TextView(context);
			LinearLayout.LayoutParams txtParams01 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			txtParams01.gravity = Gravity.CENTER;
			txt01.setLayoutParams(txtParams01);
			int txt_padding = DisplayUtil.dp2px(10);
			txt01.setTextColor(colors[i]);
			txt01.setGravity(Gravity.CENTER);
			txt01.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(10));
			txt01.setPadding(txt_padding, txt_padding, txt_padding,
					txt_padding);
			// setText with an int looks the value up as a string resource, so names must hold
			// resource ids.
			txt01.setText(names[i]);

			layout01.addView(img01);
			layout01.addView(txt01);

			mlayout.addView(layout01);

		}

		moreLayout.addView(mlayout);

		return this;
	}

	/**
	 * Receives clicks from rows built by the menu and horizontal builders; v is the row whose id
	 * the caller set.
	 */
	@Override
	public void onClick(View v) {
		if (moreOnClickListener != null) {
			moreOnClickListener.onClick(v);
		}
	}

	public interface MoreOnClickListener {
		public void onClick(View v);
	}

	public interface MoveOnClickListener {
		public void onClick(int id, String target_name);
	}

	/**
	 * Returns early when the dialog is already showing, so a second show on the shared instance
	 * does nothing.
	 */
	@Override
	public void show() {
		if (isShowing()) {
			return;
		}
		super.show();
	}

	/**
	 * Runs on cancel and on touch-outside as well as on explicit calls, because Dialog.cancel
	 * calls dismiss. Each time it resets the state that builders and setters change on the shared
	 * instance.
	 */
	@Override
	public void dismiss() {
        super.dismiss();
        item_margin_left = 0.4f;
        moreOnClickListener = null;
        moveOnClickListener = null;
        // Color 0 is transparent, which removes the black background set by
        // resetHorizontalDialogButton.
        moreLayout.setBackgroundColor(0);
        btnCancel.setVisibility(View.VISIBLE);
	}
}
