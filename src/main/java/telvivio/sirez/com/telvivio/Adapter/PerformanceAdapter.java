/*
 * Shows one row per test result, with the test name and either up to three badge images or a
 * single monkey image. The badge count in each model decides which of the four images are visible.
 * Every row uses the same layout.
 */
package telvivio.sirez.com.telvivio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Model.PerformanceModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;

public class PerformanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<PerformanceModel> data;
    private LayoutInflater inflater;

    public PerformanceAdapter(Context context, ArrayList<PerformanceModel> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = inflater.inflate(R.layout.performance_adapter_list_items, viewGroup, false);
        return new DataHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        DataHolder dataHolder = (DataHolder) viewHolder;
        final PerformanceModel model = data.get(i);
        dataHolder.titleTV.setText(model.getTestName());
        // Logs the raw badge count at warning level before it is mapped to images.
        AppLogger.LogW("PERFORMANCE: ", model.getBadges() + "");
        // A count of 1 to 3 shows that many badges, filled from first to third, and hides the
        // monkey. A count of 0 or -1 shows only the monkey. Any other value changes no visibility,
        // so the images keep whatever state the layout or an earlier bind of this position gave
        // them.
        if (model.getBadges() == 1) {
            dataHolder.firstBadge.setVisibility(View.VISIBLE);
            dataHolder.secondBadge.setVisibility(View.GONE);
            dataHolder.thirdBadge.setVisibility(View.GONE);
            dataHolder.monkey.setVisibility(View.GONE);
        } else if (model.getBadges() == 2) {
            dataHolder.firstBadge.setVisibility(View.VISIBLE);
            dataHolder.secondBadge.setVisibility(View.VISIBLE);
            dataHolder.thirdBadge.setVisibility(View.GONE);
            dataHolder.monkey.setVisibility(View.GONE);
        } else if (model.getBadges() == 3) {
            dataHolder.firstBadge.setVisibility(View.VISIBLE);
            dataHolder.secondBadge.setVisibility(View.VISIBLE);
            dataHolder.thirdBadge.setVisibility(View.VISIBLE);
            dataHolder.monkey.setVisibility(View.GONE);
        } else if (model.getBadges() == 0 || model.getBadges() == -1) {
            dataHolder.monkey.setVisibility(View.VISIBLE);
            dataHolder.firstBadge.setVisibility(View.GONE);
            dataHolder.secondBadge.setVisibility(View.GONE);
            dataHolder.thirdBadge.setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each row its own holder type, so holders are
        // not shared between rows.
        return position;
    }

    /**
     * Looks up the title and the four images once per created row.
     */
    class DataHolder extends RecyclerView.ViewHolder {
        TextView titleTV;
        ImageView firstBadge, secondBadge, thirdBadge, monkey;

        public DataHolder(View view) {
            super(view);
            titleTV = (TextView) view.findViewById(R.id.titleTV);
            firstBadge = (ImageView) view.findViewById(R.id.firstBadge);
            secondBadge = (ImageView) view.findViewById(R.id.secondBadge);
            thirdBadge = (ImageView) view.findViewById(R.id.thirdBadge);
            monkey = (ImageView) view.findViewById(R.id.monkey);

        }
    }
}
