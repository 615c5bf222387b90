package ru.ixtelor.dubsteponline.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import ru.ixtelor.dubsteponline.R;
import ru.ixtelor.dubsteponline.Resources;
import ru.ixtelor.dubsteponline.activities.ModiActivity;
import ru.ixtelor.dubsteponline.controls.EchoLayout;
import ru.ixtelor.dubsteponline.controls.GlassSelectableContainer;
import ru.ixtelor.dubsteponline.controls.GlassTextViewNorm;
import ru.ixtelor.dubsteponline.tools.JLinearLayout;
import ru.ixtelor.dubsteponline.tools.StateListDrawableWrap;

//
// Контекстное меню 
//
public class ContextMenu {

	/**
	 * Read only in createItem, so a change applies only to item views built after it; recycled
	 * views keep their old layout.
	 */
	public enum ItemsOrientation {

		VERTICAL,
		HORIZONTAL;
	}

	// Пункт меню
	public static final class MenuItem {
		
		/**
		 * Separators are disabled in isEnabled and drawn by getView as a bare tinted strip with no
		 * icon or label.
		 */
		public boolean mIsSeparator;

		// Вид и текст кузяблика
		public Bitmap mIcon;
		public String mLabel;

		// Идентификатор
		public long mId;
		
		// Создать кнопку
		public MenuItem(Bitmap icon, String label, long id) {

			this.mId = id;
			this.mIcon = icon;
			this.mLabel = label;
		}

		// Создать текстовую кнопку
		public MenuItem(String label, long id) {

			this.mId = id;
			// Appending "" stores a null label as the text "null" rather than as null.
			this.mLabel = label + "";
		}
		
		// Создать разделитель
		public MenuItem() { 

			this.mIsSeparator = true;
			// Every separator gets this same fixed id, so getItemId cannot tell separators apart.
			this.mId = 81298342918273129L;
		}
	}

	// Цвета
	private static int mTitleColor = Color.WHITE;
	/**
	 * Zero is fully transparent, so by default the title has no background of its own.
	 */
	private static int mTitleBackColor = Color.TRANSPARENT;
	private static int mItemLabelColor = 0xFF111111;

	// Режим отображения
	public enum Mode {

		LIST,
		GRID;
	}

	// Режим отображения элементов списка - список или сетка
	private Mode mMode = Mode.LIST;

	// Контекст (активити и т.д.)
	private Context mContext = null;

	// Надпись, если она присутствует
	private CharSequence mTitle = null;

	// Всплывающее окно, внутри которого отображается само меню
	private PopupWindow mWindow;

	// ListView с кнопками
	private AbsListView mList;

	// Адаптер
	private MenuAdapter mAdapter;

	// Фон с тенью окна включает в себя 9-patch отступы, которые нужно вычислить
	private int mBackWidthPadding;
	/**
	 * Sum of the shadow drawable's 9-patch paddings. They are added to the measured content so the
	 * shadow does not cover the list.
	 */
	private int mBackHeightPadding;

	// Вычисленные размеры
	private int mComputedContentWidth;
	/**
	 * Kept from computeAndShow so that recompute can reposition the popup without measuring the
	 * list again.
	 */
	private int mComputedContentHeight;

	// Якорь, относительно которого отображается меню
	private View mAnchor = null;

	// Лайаут, при перерисовке которого нужно пересчитать размеры меню
	private JLinearLayout mOnLayoutView;
	
	// Ориентация элементов меню - вертикальная или горизонтальная (иконка выше надписи или левее неё)
	private ItemsOrientation mOrientation = ItemsOrientation.HORIZONTAL;
	
	// Данные для отображения грид-меню (если выбран режим отображения Mode.GRID)
	private int mColumnsNumber;

	// слушатель для StateListDrawable
	private StateListDrawableWrap.OnStateChangedListener mSelectorCallback;

	// Конструктор
	public ContextMenu(View anchor) {

		mMode = Mode.LIST;
		mAnchor = anchor;
		// create() reads mMode and mAnchor, so both must be set before it runs.
		create();
	}

	// Конструктор 2
	public ContextMenu(View anchor, int columns) {

		mMode = Mode.GRID;
		// Must be set before create(), which passes it to GridView.setNumColumns.
		mColumnsNumber = columns;

		mAnchor = anchor;
		create();
	}

	// Установить другой якорь
	public final void setAnchor(View anchor) {

		mAnchor = anchor;
		// Only the context is refreshed. Views already built in create() keep the context they
		// were made with.
		mContext = anchor.getContext();
	}

	// Установить надпись
	public final void setTitle(CharSequence title) {

		mTitle = title;
	}

	// Повернуть меню
	public final void setItemsOrientation(ItemsOrientation orientation) {
		
		mOrientation = orientation;
	}
	
	// Добавить слушателя нажатия на пункт какой-нибудь
	public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {

		if (mList != null)
			mList.setOnItemClickListener(listener);
	}

	// Добавить слушателя нажатия на пункт какой-нибудь
	public final void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {

		if (mList != null)
			mList.setOnItemLongClickListener(listener);
	}

	// Создать меню - подготовить
	private final void create() {

		mAdapter = new MenuAdapter();
		mContext = mAnchor.getContext();
		// PopupWindow is given a placeholder view here. The real content is set on every show by
		// setContentView.
		mWindow = new PopupWindow(new View(mContext));
		mWindow.setAnimationStyle(R.style.DialogAnimation);

		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// Когда окно уничтожается
			public void onDismiss() {

				ContextMenu.this.onDismiss();
			}
		});

		Drawable back = mContext.getResources().getDrawable(R.drawable.img_dialog_shadow);

		Rect rect = new Rect();
		back.getPadding(rect);

		// Example: a shadow with 12 px padding on the left and on the right adds 24 to the list
		// width.
		mBackWidthPadding = rect.left + rect.right;
		mBackHeightPadding = rect.top + rect.bottom;

		// Фон
		mWindow.setBackgroundDrawable(back);

		// Установить возможность взаимодействия со всплывающим окном
		mWindow.setTouchable(true);

		// Установить фокус
		mWindow.setFocusable(true);

		// Не выпускать окно за пределы экрана
		mWindow.setClippingEnabled(true);

		// Подготовить все листовые (или грид) элементы
		if (mMode == Mode.LIST) {

			ListView list = new ListView(mContext);
			list.setCacheColorHint(Color.TRANSPARENT);
			list.setDividerHeight(0);
			list.setAdapter(mAdapter);
			mList = list;

		} else {

			GridView grid = new GridView(mContext);
			grid.setCacheColorHint(Color.TRANSPARENT);
			grid.setNumColumns(mColumnsNumber);
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			grid.setAdapter(mAdapter);
			mList = grid;
		}

		
		mSelectorCallback = new StateListDrawableWrap.OnStateChangedListener() {

			@Override
			public void onStateChanged() {

				// Whenever the selector reports a state change, every visible item view is
				// redrawn.
				for (int i = 0; i < mList.getChildCount(); i ++)
					mList.getChildAt(i).invalidate();
			}
		};
		
		mList.setSelector(new StateListDrawableWrap(mContext, mSelectorCallback));
	}

	// Добавить элемент в меню
	public final void put(MenuItem item) {

		mAdapter.add(item);
	}

	// Очистить
	public final void clear() {

		mAdapter.clear();
	}

	// Отобразить меню с вычислением размера
	private final void computeAndShow() {

		
		View decor;
		
		// Without the active activity's decor view there is nothing to show the popup on, so any
		// failure here silently skips showing.
		try {
			decor = ModiActivity.peekActiveActivityDecorView();
		}
		
		catch (Throwable e) {
			// if all's crashed, do nothing
			return;
		}
		
		EchoLayout echo = new EchoLayout(mContext);

		// === ВНУТРИ ВСПЛЫВАЮЩЕГО МЕНЮ БУДЕТ ЛИНЕЙНЫЙ ЛАЙАУТ С ЗАГОЛОВКОМ И ЛИСТОВЫМ ЭЛЕМЕНТОМ ===

		LinearLayout base = new LinearLayout(mContext);
		base.setOrientation(LinearLayout.VERTICAL);
		base.setGravity(Gravity.CENTER_HORIZONTAL);
		echo.addView(base);

		// === ВЫЧИСЛЯЕМ РАЗМЕРЫ ПОПАПА ===

		// Якорь
		int anchor[] = new int[4];
		mAnchor.getLocationInWindow(anchor);
		anchor[2] = mAnchor.getWidth();
		anchor[3] = mAnchor.getHeight();
		int anchor_ycenter = anchor[1] + anchor[3] / 2;

		// Размер окна
		View view = ModiActivity.getActiveActivity().getContentView();
		
		// Only a JLinearLayout content view gets a layout listener. With any other view, the popup
		// stays where it was first placed.
		if (view instanceof JLinearLayout) {
			
			mOnLayoutView = (JLinearLayout) view;
			
			mOnLayoutView.setOnLayoutListener(new JLinearLayout.OnLayoutListener() {
				
				@Override
				public void onLayout(boolean changed, int l, int t, int r, int b) {

					// Repositions only when the layout actually changed. onDismiss removes this
					// listener.
					if (changed)
						recompute();
				}
			});
		}

		final int screenw = view.getWidth();
		final int screenh = view.getHeight();

		// Получить размеры для сеток или списков
		int[] size;

		if (mMode == Mode.LIST)
			size = ViewUtils.getSizesOfListView(mList);

		else {

			// In grid mode every cell is forced to the largest cell size through the adapter. This
			// must happen before the list is laid out.
			size = ViewUtils.getSizesOfGridViewMaxCellBased(mList, mColumnsNumber);

			// Переопределить размеры в адаптере
			mAdapter.setMaxSizes(size[2], size[3]);
		}

		// Определить размеры самого меню (с поправкой на 9-patch тень форм)
		int contentw = size[0] + mBackWidthPadding;
		int contenth = size[1] + mBackHeightPadding;

		if (mTitle != null) {

			final TextView title = new TextView(mContext);
			title.setGravity(Gravity.CENTER_HORIZONTAL);
			title.setSingleLine();
			title.setEllipsize(TextUtils.TruncateAt.END);
			title.setTextSize(17f);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			title.setTextColor(mTitleColor);
			title.setBackgroundColor(mTitleBackColor);
			int padding = Resources.intByDensity(3);
			title.setPadding(padding, padding, padding, padding);
			title.setText(mTitle);
			title.setLayoutParams(new LinearLayout.LayoutParams(size[0], LinearLayout.LayoutParams.WRAP_CONTENT));
			// The title is limited to the list width. Its height is added to contenth so the list
			// keeps its full height below the title.
			title.measure(View.MeasureSpec.makeMeasureSpec(size[0], View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.AT_MOST));
			contenth += title.getMeasuredHeight();

			base.addView(title);
		}

		// mList is reused on every show. It must leave the previous base layout before it is added
		// to the new one, or addView throws.
		ViewUtils.removeParent(mList);
		base.addView(mList);
		mList.setFocusable(true);
		mList.requestFocus();

		// === РАСЧЁТ СЛИШКОМ ШИРОКИХ И СЛИШКОМ ДЛИННЫХ РАЗМЕРОВ ===

		// Установить размеры
		mComputedContentWidth = contentw;
		mComputedContentHeight = contenth;

		// window_w and window_h may be cut to the free space. contentw and contenth stay uncut and
		// are used to compute x and y.
		int window_w = contentw;
		int window_h = contenth;

		// Слева показывать или справа
		boolean on_left = window_w > (screenw - anchor[0]);

		// Если нужно слева
		int x;

		// The popup goes left only when the content does not fit between the anchor's left edge
		// and the right edge of the view.
		if (on_left) {

			// Обрезать ширину по свободному месту слева
			if (window_w > anchor[0])
				window_w = anchor[0];

			// The popup's right edge lines up with the anchor's right edge. Example: anchor at
			// 600, width 100, content 300 gives x = 400.
			x = anchor[0] + anchor[2] - contentw;
		}

		else
			x = anchor[0];

		// Сверху показывать или снизу
		boolean on_top = anchor_ycenter > (screenh / 2);

		// Вычилить Y
		int y;

		// The popup opens above when the anchor's vertical center is in the lower half, e.g.
		// center 900 in a view 1600 high. Its full content height is then placed above the
		// anchor's top.
		if (on_top) {

			// Обрезать высоту по свободному месту сверху
			if (window_h > anchor[1])
				window_h = anchor[1];

			y = anchor[1] - contenth;
		}

		else {

			// Обрезать высоту по свободному месту снизу
			if (window_h > (screenh - (anchor[1] + anchor[3])))
				window_h = screenh - (anchor[1] + anchor[3]);

			// Below: the popup's top edge is the anchor's bottom, and its height is limited to the
			// space left under it.
			y = anchor[1] + anchor[3];
		}

		// === ПОКАЗАТЬ ===

		mWindow.setContentView(echo);
		mWindow.setWidth(window_w);
		mWindow.setHeight(window_h);
		// x and y come from getLocationInWindow and are applied on the decor view with NO_GRAVITY.
		mWindow.showAtLocation(decor, Gravity.NO_GRAVITY, x, y);
	}

	// Пересчитать
	private final void recompute() {

		// === ВЫЧИСЛЯЕМ РАЗМЕРЫ ПОПАПА ===

		// Якорь
		int anchor[] = new int[4];
		mAnchor.getLocationInWindow(anchor);
		anchor[2] = mAnchor.getWidth();
		anchor[3] = mAnchor.getHeight();
		int anchor_ycenter = anchor[1] + anchor[3] / 2;

		// Размер окна
		View view = ModiActivity.getActiveActivity().getContentView();

		final int screenw = view.getWidth();
		final int screenh = view.getHeight();

		// recompute never measures items. It repositions using the sizes from the last
		// computeAndShow and the same placement rules.
		int contentw = mComputedContentWidth;
		int contenth = mComputedContentHeight;

		int window_w = contentw;
		int window_h = contenth;

		// Слева показывать или справа
		boolean on_left = window_w > (screenw - anchor[0]);

		// Если нужно слева
		int x;

		if (on_left) {

			// Обрезать ширину по свободному месту слева
			if (window_w > anchor[0])
				window_w = anchor[0];

			x = anchor[0] + anchor[2] - contentw;
		}

		else
			x = anchor[0];

		// Сверху показывать или снизу
		boolean on_top = anchor_ycenter > (screenh / 2);

		// Вычилить Y
		int y;

		if (on_top) {

			// Обрезать высоту по свободному месту сверху
			if (window_h > anchor[1])
				window_h = anchor[1];

			y = anchor[1] - contenth;
		}

		else {

			// Обрезать высоту по свободному месту снизу
			if (window_h > (screenh - (anchor[1] + anchor[3])))
				window_h = screenh - (anchor[1] + anchor[3]);

			y = anchor[1] + anchor[3];
		}

		// Передвинуть
		mWindow.update(x, y, window_w, window_h);
	}

	// Показать меню
	public final void show() {

		computeAndShow();
	}

	// Скрыть меню 1
	public final void dismiss() {

		if (mWindow != null)
			mWindow.dismiss();
	}

	// Скрыть меню 2
	private final void onDismiss() {

		// Dropping the layout listener stops a hidden menu from repositioning itself.
		if (mOnLayoutView != null)
			mOnLayoutView.setOnLayoutListener(null);

		mOnLayoutView = null;
	}
	
	// Сделать так, чтобы данное view по клику показывало это меню
	public final void bindShowOnViewClick(View trigger) {
		
		trigger.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				show();
			}
		});
	}

	// ==== СОБСТВЕННО, АДАПТЕР ==== //
	private final class MenuAdapter extends BaseAdapter {

		// Всё, что авто-добавляется
		private final ArrayList<MenuItem> mList = new ArrayList<MenuItem>();

		// Добавить
		public final synchronized void add(MenuItem item) {

			mList.add(item);
		}

		// Очистить
		public final synchronized void clear() {

			mList.clear();
		}

		// Переопределённые размеры
		private int mMaximumWidth;
		private int mMaximumHeight;
		private boolean mUseSizeOverriding;

		// Установить максимальные размеры
		protected void setMaxSizes(int w, int h) {

			mMaximumWidth = w;
			mMaximumHeight = h;
			mUseSizeOverriding = true;
		}

		// Вернуть количество элементов
		public int getCount() {

			return mList.size();
		}

		// Вернуть кнопку под номером position
		public MenuItem getItem(int position) {

			return mList.get(position);
		}

		// Получить идентификатор элемента
		public long getItemId(int position) {

			return mList.get(position).mId;
		}

		// Можно нажимать?
		public boolean isEnabled(int idx) {

			// Out-of-range positions count as disabled instead of throwing.
			return idx < getCount() && idx >= 0 ? !getItem(idx).mIsSeparator : false;
		}

		// Создать вью
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled view keeps the orientation it was built with and any layout params an
			// earlier item set on it.
			View layout = convertView == null ? createItem() : convertView;
			
			// Lets a separator, which has no visible children and no padding, shrink to a 2 dp
			// line.
			layout.setMinimumHeight(Resources.intByDensity(2));

			MenuItem item = getItem(position);
			// Ids 1 and 2 are the ones createItem assigns. They are looked up only inside this
			// item's view.
			ImageView icon = (ImageView) layout.findViewById(1);
			GlassTextViewNorm label = (GlassTextViewNorm) layout.findViewById(2);

			if (item.mIsSeparator) {
				
				icon.setVisibility(View.GONE);
				label.setVisibility(View.GONE);
				layout.setBackgroundColor(0x77000000);
				layout.setPadding(0, 0, 0, 0);
			}
			
			else {

				icon.setVisibility(item.mIcon != null ? View.VISIBLE : View.GONE);
				label.setVisibility(View.VISIBLE);
				layout.setBackgroundColor(Color.TRANSPARENT);
				int padding = Resources.intByDensity(10);
				layout.setPadding(padding, padding, padding, padding);

				icon.setImageBitmap(item.mIcon);
				label.setText(item.mLabel);

				// Если установлены максимальные размеры
				if (mUseSizeOverriding)
					layout.setLayoutParams(new AbsListView.LayoutParams(mMaximumWidth, mMaximumHeight));
			}
			
			return layout;
		}

		// Создать вью элемента
		private final View createItem() {

			GlassSelectableContainer root = new GlassSelectableContainer(mContext);
			LinearLayout base = new LinearLayout(mContext);
			
			root.setClickable(false);
			root.addView(base);
			
			ImageView icon = new ImageView(mContext);
			icon.setId(1);
			GlassTextViewNorm label = new GlassTextViewNorm(mContext);
			label.setTextColor(mItemLabelColor);
			label.setTextSize(17f);
			label.setSingleLine();
			int padding = Resources.intByDensity(5);
			label.setPadding(padding, padding, 0, padding);
			label.setId(2);
			
			if (mOrientation == ItemsOrientation.HORIZONTAL) {
				
				base.setOrientation(LinearLayout.HORIZONTAL);
				base.setGravity(Gravity.NO_GRAVITY);
				label.setGravity(Gravity.NO_GRAVITY);
			}
			
			else {
				
				base.setOrientation(LinearLayout.VERTICAL);
				base.setGravity(Gravity.CENTER_HORIZONTAL);
				label.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			
			// This replaces the gravity set in either branch above, so both orientations end up
			// centered vertically.
			base.setGravity(Gravity.CENTER_VERTICAL);
			base.addView(icon);
			base.addView(label);
			
			return root;
		}
	}
}
