/*
 * Adapts a fixed table of category entries for a list, each entry holding an icon, a title, an
 * intro string resource and a chosen flag. The first startPos entries can be hidden. getCount,
 * getItem and getView all shift list positions by startPos, so list position 0 is table entry
 * startPos. Rows reuse convert views with a holder in the tag, and icon and text are written only
 * when the redraw check passes. The check mark follows chose on every bind. setClassArray only
 * swaps the array and does not call notifyDataSetChanged.
 */
package zone.yes.control.adapter.ysexplore.property;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.mclibs.constant.ViewUtil;

public class YSClassAdapter extends BaseAdapter {

    /**
     * The number of leading table entries left out of the list. With the 19 default entries and
     * startPos 1 there are 18 rows, and row 0 shows classes[1]. It must lie between 0 and the
     * array length, or the count goes negative or indexing goes out of bounds.
     */
    private int startPos = 0;
    /**
     * The default table of category entries. Its order is the order the rows appear in, after the
     * first startPos entries are skipped.
     */
    private Class[] classes = {
      new Class(R.drawable.explore_group_class_all, R.string.explore_class_all_txt, R.string.explore_class_all_intro),
      new Class(R.drawable.explore_group_class_figure, R.string.explore_class_figure_txt, R.string.explore_class_figure_intro),
      new Class(R.drawable.explore_group_class_item, R.string.explore_class_item_txt, R.string.explore_class_item_intro),
      new Class(R.drawable.explore_group_class_trend, R.string.explore_class_trend_txt, R.string.explore_class_trend_intro),
      new Class(R.drawable.explore_group_class_travel, R.string.explore_class_travel_txt, R.string.explore_class_travel_intro),
      new Class(R.drawable.explore_group_class_view, R.string.explore_class_view_txt, R.string.explore_class_view_intro),
      new Class(R.drawable.explore_group_class_digital, R.string.explore_class_digital_txt, R.string.explore_class_digital_intro),
      new Class(R.drawable.explore_group_class_building, R.string.explore_class_building_txt, R.string.explore_class_building_intro),
      new Class(R.drawable.explore_group_class_food, R.string.explore_class_food_txt, R.string.explore_class_food_intro),
      new Class(R.drawable.explore_group_class_animal, R.string.explore_class_animal_txt, R.string.explore_class_animal_intro),
      new Class(R.drawable.explore_group_class_plant, R.string.explore_class_plant_txt, R.string.explore_class_plant_intro),
      new Class(R.drawable.explore_group_class_photography, R.string.explore_class_photography_txt, R.string.explore_class_photography_intro),
      new Class(R.drawable.explore_group_class_life, R.string.explore_class_life_txt, R.string.explore_class_life_intro),
      new Class(R.drawable.explore_group_class_sport, R.string.explore_class_sport_txt, R.string.explore_class_sport_intro),
      new Class(R.drawable.explore_group_class_acg, R.string.explore_class_acg_txt, R.string.explore_class_acg_intro),
      new Class(R.drawable.explore_group_class_hobby, R.string.explore_class_hobby_txt, R.string.explore_class_hobby_intro),
      new Class(R.drawable.explore_group_class_art, R.string.explore_class_art_txt, R.string.explore_class_art_intro),
      new Class(R.drawable.explore_group_class_culture, R.string.explore_class_culture_txt, R.string.explore_class_culture_intro),
      new Class(R.drawable.explore_group_class_creative, R.string.explore_class_creative_txt, R.string.explore_class_creative_intro)
    };

    private LayoutInflater inflater;

    public YSClassAdapter(Context context){
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public YSClassAdapter(int startPos, Context context){
        this(context);
        this.startPos = startPos;
    }

    /**
     * The new array is used as given, and startPos still skips its leading entries.
     */
    public void setClassArray(Class[] rankClasss){
        this.classes = rankClasss;
    }

    @Override
    public int getCount() {
        return classes.length - startPos;
    }

    @Override
    public Object getItem(int position) {
        return classes[startPos + position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_listview_explore_class, null);
            holder = initClassViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClassViewHolder) convertView.getTag();
        }
        // The same offset as getItem, so the view and the item at a position always describe the
        // same entry.
        setClassViewHolderValue(holder, classes[startPos + position]);
        return convertView;
    }

    private ClassViewHolder initClassViewHolder(View view){
        ClassViewHolder holder = new ClassViewHolder();
        holder.title = (TextView) view.findViewById(R.id.item_class_txt);
        holder.intro = (TextView) view.findViewById(R.id.item_class_intro);
        holder.img = (ImageView) view.findViewById(R.id.item_class_img);
        holder.imgCheck = (ImageView) view.findViewById(R.id.item_class_img_check);
        return holder;
    }

    private void setClassViewHolderValue(ClassViewHolder holder, Class rankClass){
        // The key is Class.toString(), which starts with Object.toString() and so includes the
        // instance's identity hash. A different Class object with the same resources therefore
        // still counts as changed and is redrawn.
        if(ViewUtil.shouldRedraw(holder.img, rankClass.toString())){
            holder.img.setBackgroundResource(rankClass.img);
            holder.title.setText(rankClass.title);
            holder.intro.setText(rankClass.intro);
        }
        // This runs outside the redraw check, so a change to chose appears at the next bind even
        // when icon and text are skipped.
        if(rankClass.chose){
            holder.imgCheck.setVisibility(View.VISIBLE);
        }else{
            holder.imgCheck.setVisibility(View.GONE);
        }
    }

    public class Class{

        public int img;
        public int title;
        public int intro;

        /**
         * Read only in getView, so setting it takes effect only after the list rebinds the row.
         */
        public boolean chose = false;

        public Class(int img, int title, int intro){
            this.img = img;
            this.title = title;
            this.intro = intro;
        }

        @Override
        public String toString() {
            // Combines the instance identity with the intro, title and icon resource ids to make
            // the redraw key used in setClassViewHolderValue.
            return super.toString() + intro + title + img;
        }
    }

    /**
     * Holds the views of one category row and is kept in the row's tag.
     */
    class ClassViewHolder{
        private TextView intro;
        private TextView title;
        private ImageView img;
        private ImageView imgCheck;

    }
}
