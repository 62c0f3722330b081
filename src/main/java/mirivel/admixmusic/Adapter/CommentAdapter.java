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
        // attachToRoot is false because RecyclerView attaches the row itself.
        View layoutView = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
        return new CellFeedViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CellFeedViewHolder.
        final CellFeedViewHolder mainHolder = (CellFeedViewHolder) holder;
        final ModelComment vo = modelComments.get(position);

        mainHolder.txt_name.setText(faToEn(vo.getName()));
        mainHolder.txt_text.setText(faToEn(vo.getText()));

        mainHolder.txt_name.setTypeface(G.font, Typeface.BOLD);
        mainHolder.txt_text.setTypeface(G.font);
    }

    /**
     * Despite the name, this swaps ASCII digits for the Extended Arabic-Indic digits U+06F0 to
     * U+06F9. "12" becomes U+06F1 U+06F2. Null input throws.
     */
    public static String faToEn(String input) {
        String result = input.replace("0", "\u06f0");
        result = result.replace("1", "\u06f1");
        result = result.replace("2", "\u06f2");
        result = result.replace("3", "\u06f3");
        result = result.replace("4", "\u06f4");
        result = result.replace("5", "\u06f5");
        result = result.replace("6", "\u06f6");
        result = result.replace("7", "\u06f7");
        result = result.replace("8", "\u06f8");
        result = result.replace("9", "\u06f9");
        return result;
    }

    @Override
    public int getItemCount() {
        return modelComments.size();
    }

    private static class CellFeedViewHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        TextView txt_text;

        private CellFeedViewHolder(View view) {
            super(view);

            this.txt_name = (TextView) view.findViewById(R.id.txt_name);
            this.txt_text = (TextView) view.findViewById(R.id.txt_text);
        }
    }
}
