/*
 * Shows rank entries in a RecyclerView, with position 0 reserved for an invisible spacer whose
 * height comes from a FloatProvider. replaceItems keeps this layout by putting a null at index 0
 * ahead of the entries, and getItemCount includes it. Spacer rows and normal rows share one holder
 * type and can be recycled into each other. For that reason, binding always resets height and
 * visibility, using the row height captured in onCreateViewHolder. Tapping a row's card opens a
 * details dialog for the entry at the position stored on the holder.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.quiz.RankEntry;
import app.util2.FloatProvider;

import com.gallatec.qualera.R;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.LeaderboardHolder>
{
    /**
     * After replaceItems, index 0 holds null and real entries start at index 1.
     */
    private List<RankEntry> items = new ArrayList<>();
    private FloatProvider heightProvider;
    private Context context;
    /**
     * The row height from the item layout. It stays 0 until the first holder is created.
     */
    private int itemHeight=0;
    private boolean showDetails;

    public LeaderboardAdapter(List<RankEntry> items, Context context, FloatProvider heightProvider, boolean showDetails)
    {
        this.items=items;
        this.context=context;
        this.heightProvider=heightProvider;
        this.showDetails=showDetails;
    }
    @Override
    public void onBindViewHolder(LeaderboardHolder h, int i)
    {
        // The first row is an invisible spacer
        if(i==0)
        {
            ViewGroup.LayoutParams layoutParams=h.rootView.getLayoutParams();
            // The provider is read on every bind, so a rebound spacer takes its current value.
            layoutParams.height=(int)heightProvider.getValue();
            h.rootView.setLayoutParams(layoutParams);
            h.rootView.setVisibility(View.INVISIBLE);
            return;
        }
        RankEntry item;
        // Resetting height and visibility undoes the spacer settings on a holder recycled from
        // position 0.
        ViewGroup.LayoutParams layoutParams=h.rootView.getLayoutParams();
        layoutParams.height=itemHeight;
        h.rootView.setLayoutParams(layoutParams);
        h.rootView.setVisibility(View.VISIBLE);
        item = items.get(i);
        // Concatenating with "" turns rank into text. setText with a bare int would be read as a
        // resource id.
        h.rankBox.setText(item.rank+"");
        h.nameBox.setText(item.getDisplayName());
        h.stateBox.setText(item.getDisplayCountry());
        int ico = item.getDeviceIcon();
        h.deviceImage.setImageDrawable(context.getResources().getDrawable(ico,context.getTheme()));
        h.photoImage.setImageBitmap(item.getAvatar());
        h.scoreBox.setText("Score: "+item.getScoreText(showDetails));
        h.timeBox.setText("Time: "+item.timeText);
        // Saved so the card's click handler can look up this entry.
        h.position=i;
    }
    @Override
    public LeaderboardHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_leaderboard_list_items,viewGroup,false);
        // Each new holder overwrites this with the same height from the layout.
        itemHeight=view.getLayoutParams().height;
        return new LeaderboardHolder(view);
    }
    public void replaceItems(List<RankEntry> items)
    {
        this.items.clear();
        // This null becomes the spacer row. It is never read as an entry, because binding returns
        // early at index 0.
        this.items.add(null);
        this.items.addAll(items);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount()
    {
        return items.size();
    }
    public class LeaderboardHolder extends RecyclerView.ViewHolder
    {
        public int position = 0;
        public View rootView=itemView;
        public TextView rankBox;
        public TextView nameBox;
        public TextView stateBox;
        public ImageView deviceImage;
        public TextView scoreBox;
        public TextView timeBox;
        public ImageView photoImage;
        public LeaderboardHolder(View itemView)
        {
            super(itemView);
            this.rankBox=itemView.findViewById(R.id.rank_box);
            this.nameBox=itemView.findViewById(R.id.name_box);
            this.stateBox=itemView.findViewById(R.id.state_box);
            this.deviceImage=itemView.findViewById(R.id.device_box);
            this.scoreBox=itemView.findViewById(R.id.score_box);
            this.timeBox=itemView.findViewById(R.id.time_box);
            this.photoImage=itemView.findViewById(R.id.user_photo_box);
            CardView cardView = itemView.findViewById(R.id.cardView);
            cardView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // position is the value saved during the last bind.
                    RankEntry item = items.get(position);
                    DialogHelper.showSettingsDialog(v.getContext(),item,showDetails);
                }
            });
        }
    }
}
