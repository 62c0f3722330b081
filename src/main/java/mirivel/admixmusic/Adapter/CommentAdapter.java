/*
 * Shows each comment as a row of item_comment, with no images or click handling.
 * onCreateViewHolder inflates the row and caches its two text views in CellFeedViewHolder.
 * onBindViewHolder writes the name and text of the entry at that position through enToFa, the name
 * in bold G.font and the text in plain G.font.
 */
package mirivel.admixmusic.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Modal.ModelComment;
import mirivel.admixmusic.R;

import static mirivel.admixmusic.Adapter.MusicGridAdapter.enToFa;

import java.util.List;

/**
 * Comment rows: the writer's name over the text. The list is kept, not copied, so callers must
 * call a notify method after changing it.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    private List<ModelComment> modelComments;

    public CommentAdapter(Context context, List<ModelComment> modelComments) {
        this.context = context;
        this.modelComments = modelComments;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
        return new CellFeedViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CellFeedViewHolder mainHolder = (CellFeedViewHolder) holder;
        final ModelComment vo = modelComments.get(position);

        mainHolder.txt_name.setText(enToFa(vo.getName()));
        mainHolder.txt_text.setText(enToFa(vo.getText()));

        // The typeface is set on every bind rather than once per holder; G.font itself is loaded
        // once in G.onCreate and shared by all adapters.
        mainHolder.txt_name.setTypeface(G.font, Typeface.BOLD);
        mainHolder.txt_text.setTypeface(G.font);
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so binding never runs and no holder is created.
        return modelComments.size();
    }

    private static class CellFeedViewHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        TextView txt_text;

        private CellFeedViewHolder(View view) {
            super(view);

            this.txt_name = view.findViewById(R.id.txt_name);
            this.txt_text = view.findViewById(R.id.txt_text);
        }
    }
}
