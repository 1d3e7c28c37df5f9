/*
 * Lays a list of Emoji out as pages, one GridView per page, each backed by an EmojiAdapter that
 * shows one slice of the list. The constructor fits as many columnWidth-wide columns as the width
 * allows and as many rows as pageHeight allows, keeping one cell of each image page for a delete
 * button. resetViewData swaps the list and cell layout and redoes this sizing. Each cell carries a
 * tag that a shared OnEmojiItemClickListener can read: the Emoji, -1 for delete or 0 for a
 * placeholder.
 */
package io.rong.imkit.adapter.keyboard;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.model.Emoji;
import io.rong.imkit.modle.TextJi;

import java.util.List;

public class YSEmojiPagerAdapter extends BaseAdapter {

    int columnWidth;
    int columnCount;
    /**
     * Emoji cells per page, not counting the delete cell the image layout appends; also the stride
     * between page offsets.
     */
    int pageEmojiCount;
    int pageCount;
    int pageHeight;

    Context mContext;
    LayoutInflater mInflater;

    List<Emoji> mEmojis;
    /**
     * Cell layout for the current list; the text layout switches to double-width columns and drops
     * the delete cell.
     */
    int res_layout;

    OnEmojiItemClickListener mEmojiItemClickListener;
    boolean DEBUG = false;



    public YSEmojiPagerAdapter(Context mContext, ViewGroup container, List<Emoji> emojis, FragmentManager fragmentManager) {
        super();
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        pageHeight = (int) mContext.getResources().getDimension(R.dimen.rc_input_view_content_height);
        columnWidth = (int) mContext.getResources().getDimension(R.dimen.rc_wi_emoji_gird_column_width);


        // 20dp kept out of the usable width, converted to pixels.
        int padding = (int) (20 * mContext.getResources().getDisplayMetrics().density);

        // A container not yet laid out reports width 0, so the screen width is used instead.
        if (container != null && container.getWidth() != 0 ) {
            columnCount = (container.getWidth() - container.getPaddingRight() - container.getPaddingLeft() - padding) / columnWidth;
        } else {
            columnCount = (mContext.getResources().getDisplayMetrics().widthPixels - padding) / columnWidth;
        }

        // Example: density 3 (padding 60), container width 1080 with no padding and column width
        // 120 give (1080 - 60) / 120 = 8 columns; page height 360 gives 3 rows, so 24 cells and 23
        // emojis per page.
        pageEmojiCount = pageHeight / columnWidth * columnCount - 1;

        // Ceiling division: 50 emojis at 23 per page gives (50 + 22) / 23 = 3 pages.
        pageCount = (emojis.size() + pageEmojiCount - 1) / pageEmojiCount;

        res_layout = R.layout.rc_wi_exp_ymoji;
        this.mEmojis = emojis;

    }


    public void resetViewData(List<Emoji> emojis, int res_layout) {
        this.resetViewData(emojis, res_layout, 1);
    }

    /**
     * offset_size 0 halves the columns and reserves no cell, fitting double-width text cells; any
     * other value restores image sizing. With 3 rows and 8 columns that is 12 versus 23 emojis per
     * page.
     */
    public void resetViewData(List<Emoji> emojis, int res_layout, int offset_size) {
        if (offset_size == 0) {
            pageEmojiCount = pageHeight / columnWidth * (columnCount / 2);
            pageCount = (emojis.size() + pageEmojiCount - 1) / pageEmojiCount;
            this.res_layout = res_layout;
            this.mEmojis = emojis;
            notifyDataSetChanged();
        } else {
            pageEmojiCount = pageHeight / columnWidth * columnCount - 1;
            pageCount = (emojis.size() + pageEmojiCount - 1) / pageEmojiCount;
            this.res_layout = res_layout;
            this.mEmojis = emojis;
            notifyDataSetChanged();
        }

    }


    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Grids are recycled, but each call gives the grid a fresh EmojiAdapter for its own page's
        // slice.
        GridView gv = (GridView) (convertView == null ? mInflater.inflate(R.layout.rc_wi_emoji_grid, null) : convertView);

        // rc_wi_exp_textji 文字输出的用2列
        gv.setColumnWidth(res_layout == R.layout.rc_wi_exp_textji ? columnWidth * 2 : columnWidth);

        if (DEBUG) {
            Log.d("YSEmojiPagerAdapter", "getView position:" + position);
        }

        EmojiAdapter adapter = new EmojiAdapter(pageEmojiCount, pageEmojiCount * position, mEmojis);
        gv.setAdapter(adapter);
        // With no listener set, a recycled grid keeps whatever listener it had.
        if (mEmojiItemClickListener != null) {
            gv.setOnItemClickListener(mEmojiItemClickListener);
        }
        return gv;
    }

    public void setEmojiItemClickListener(OnEmojiItemClickListener listener) {
        this.mEmojiItemClickListener = listener;
    }

    public interface OnEmojiItemClickListener extends AdapterView.OnItemClickListener {

    }


    /**
     * EmojiAdapter
     * 用于显示每一页中的表情，每个 EmojiAdapter 对于一页
     */
    class EmojiAdapter extends BaseAdapter {
        int mCount;
        int mOffset;
        List<Emoji> mEmojis;
        Emoji em[];


        public EmojiAdapter(int cnt, int offset, List<Emoji> emojis) {
            super();

            // Image pages get one cell beyond the emojis, for the delete button at the end.
            if (res_layout == R.layout.rc_wi_exp_textji) {
                mCount = cnt;
            } else {
                mCount = cnt + 1;
            }

            mOffset = offset;

            if (DEBUG) {
                Log.d("EmojiAdapter", " offset:" + mOffset + " mCount:" + mCount);
            }

            this.mEmojis = emojis;


            if (emojis.size() > offset + cnt) {
                em = new Emoji[cnt];

                for (int i = 0; i < cnt; i++) {
                    em[i] = mEmojis.get(offset + i);
                }
            } else {

                // Last page: 50 emojis, cnt 23 and offset 46 give rest 4, so em holds 4 and an
                // image page shows 5 cells, the last being delete.
                int rest = emojis.size() - offset;
                if (rest >= cnt) {
                    em = new Emoji[cnt];
                    rest = cnt;
                } else {
                    em = new Emoji[rest];
                    if(res_layout == R.layout.rc_wi_exp_textji){
                        mCount = rest;
                    }else{
                        mCount = rest + 1;
                    }
                }

                for (int i = 0; i < rest; i++) {
                    if (i + offset < mEmojis.size()) {
                        em[i] = mEmojis.get(offset + i);
                    } else {
                        em[i] = new Emoji(0, 0);//占位
                    }
                }
            }
        }


        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Emoji getItem(int position) {
            // The delete cell lies past the end of em and yields null.
            return position < em.length ? em[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (DEBUG) {
                Log.d("EmojiAdapter", "getView offset:" + mOffset + " index:" + position);
            }
            //view重用
            if (convertView == null) {
                convertView = mInflater.inflate(res_layout, null);
            }

            if (res_layout == R.layout.rc_wi_exp_textji) {
                TextView tv = (TextView) convertView.findViewById(R.id.tv_keyboard_exp);
                // Code 0 marks a placeholder; the cell stays as inflated or recycled.
                if (em[position].getCode() == 0) {
                    // 是占位，不用做事情
                } else {
                    convertView.setTag(em[position]);
                    tv.setText(((TextJi) em[position]).getStr());
                }
            } else {
                ImageView iv = (ImageView) convertView.findViewById(R.id.iv_keyboard_exp);
                // Tested before em is indexed, because the delete position is past the end of em.
                if (position == mCount - 1) {
                    //Put the delete button
                    convertView.setTag(-1);
                    iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rc_ic_delete));
                } else if (em[position].getCode() == 0) {
                    //Placeholder
                    convertView.setTag(0);
                    iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rc_ic_emoji_block));
                } else {
                    convertView.setTag(em[position]);
                    iv.setImageResource(em[position].getRes());
                }

            }

            return convertView;
        }
    }
}
