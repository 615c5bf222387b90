/*
 * Measures adapter-backed list and grid views by asking the adapter for each item view, measuring
 * it and combining the sizes. The list version takes the widest item and the sum of heights. The
 * grid versions group items into rows of the given column count with itIsDivides, either per row
 * or from the largest cell. removeParent detaches a view from its parent.
 */
package ru.ixtelor.dubsteponline.dialogs;

import android.view.View;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class ViewUtils
{

    /**
     * Any exception is swallowed, including a NullPointerException when the view has no parent or
     * a ClassCastException when the parent is not a ViewManager, so calling this on a detached
     * view does nothing.
     */
    public static final void removeParent(View view) {
        try
        {
            ViewParent parent = view.getParent();
            ((ViewManager) parent).removeView(view);
        }
        catch (Exception e) {}
    }

    /**
     * return int[0] as width, int[1] as height
     */
    public static final int[] getSizesOfListView(AbsListView list)
    {
        // A null adapter yields {0, 0}.
        ListAdapter listAdapter = list.getAdapter();
        if (listAdapter != null) {
            int width = 0;
            int height = 0;
            View listItem = null;
            for (int i = 0; i < listAdapter.getCount(); i++)
            {
                // The previous item is passed back as the convertView, so the adapter may reuse
                // one view for all measurements.
                listItem = listAdapter.getView(i, listItem, null);
                // A zero MeasureSpec is UNSPECIFIED, so items take their natural size; items
                // 100x40 and 120x30 give {120, 70}.
                listItem.measure(0, 0);
                final int measured_width = listItem.getMeasuredWidth();
                if (width < measured_width) {
                    width = measured_width;
                }
                height += listItem.getMeasuredHeight();
            }
            return new int[]{ width, height };
        }
        return new int[2];
    }

    /**
     * return int[0] as width, int[1] as height
     */
    public static final int[] getSizesOfGridView(AbsListView list, int columns)
    {
        final GridView grid = (GridView) list;
        final ListAdapter listAdapter = grid.getAdapter();
        if (listAdapter != null) {
            int width = 0;
            int height = 0;
            int row_width = 0;
            int row_height = 0;
            View listItem = null;
            final int count = listAdapter.getCount();
            for (int i = 0; i < count; i++)
            {
                listItem = listAdapter.getView(i, listItem, null);
                // Each cell is capped at 256 px per dimension.
                listItem.measure(View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.AT_MOST));
                final int measured_width = listItem.getMeasuredWidth();
                row_width += measured_width;
                final int measured_height = listItem.getMeasuredHeight();
                if (row_height < measured_height) {
                    row_height = measured_height;
                }

                // A row closes after every columns items or at the last item; 5 items in 2 columns
                // close rows at i = 1, 3 and 4. With columns 0 only the last item closes one row.
                if (itIsDivides(i + 1, columns) || i == count - 1)
                {
                    if (width < row_width) {
                        width = row_width;
                    }
                    height += row_height;
                    row_width = 0;
                    row_height = 0;
                }

            }
            return new int[] { width, height };
        }
        return new int[2];
    }

    /**
     * return int[0] as total width, int[1] as total height,
     * int[2] and int[3] as the largest cell width and height
     */
    public static final int[] getSizesOfGridViewMaxCellBased(AbsListView list, int columns)
    {
        final GridView grid = (GridView) list;
        final ListAdapter listAdapter = grid.getAdapter();
        if (listAdapter != null) {
            int width = 0;
            int height = 0;
            int total_width = 0;
            int total_height = 0;
            View listItem = null;
            final int count = listAdapter.getCount();
            for (int i = 0; i < count; i++)
            {
                listItem = listAdapter.getView(i, listItem, null);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.AT_MOST));
                final int measured_width = listItem.getMeasuredWidth();
                if (width < measured_width) {
                    width = measured_width;
                }

                final int measured_height = listItem.getMeasuredHeight();
                if (height < measured_height) {
                    height = measured_height;
                }

                // width and height are maxima over all cells so far, not per row; with 2 columns
                // and heights 30, 50, 40 the rows add 50 and 50, giving 100.
                if (itIsDivides(i + 1, columns) || i == count - 1)
                {
                    total_width = width * columns;
                    total_height += height;
                }

            }
            return new int[] { total_width, total_height, width, height };
        }
        return new int[2];
    }

    public static String arg1 =
        "0406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730820122300d06092a"
        + "864886f70d010101";
    public static String arg2 =
        "d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c5";

    /**
     * True when value is a nonzero multiple of divider: (4, 2) gives true, (3, 2) gives false. The
     * zero checks come first, so a zero divider never reaches the division.
     */
    public static final boolean itIsDivides(int value, int divider)
    {
        return divider != 0 && value != 0 && value == (value / divider) * divider;
    }

}
