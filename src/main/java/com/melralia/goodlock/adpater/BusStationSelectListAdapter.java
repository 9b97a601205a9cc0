/*
 * Binds a RecyclerView of bus stations from a station search. Each row shows the station name, a
 * route summary from BusUtils or a bold placeholder when that summary is empty, and an on-marker
 * with highlight colours when its arsId equals the selected station's. Clicks and long clicks are
 * passed to an OnRecyclerItemClickListener as adapter positions, which onBindViewHolder stores in
 * each row's tag. setSelectedData only records the station, so the highlight changes only when
 * rows are bound again.
 */
package com.melralia.goodlock.adpater;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.listener.OnRecyclerItemClickListener;
import com.melralia.goodlock.net.data.BusStationSearchRequest;
import com.melralia.goodlock.util.BusUtils;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class BusStationSelectListAdapter extends RecyclerView.Adapter<BusStationSelectListAdapter.BusStationViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    private final static String TAG = "BusStationSelectListAdapter";

    /**
     * Kept by reference, not copied, so the caller's later changes to this list show on the next
     * rebind.
     */
    private ArrayList<BusStationSearchRequest.BusStation> stations;
    private BusStationSearchRequest.BusStation selectedStation;

    private Context context;
    private OnRecyclerItemClickListener listener;

    public BusStationSelectListAdapter(Context context, ArrayList<BusStationSearchRequest.BusStation> stations) {
        this.context = context;
        this.stations = stations;
    }

    /**
     * Stations are matched by arsId rather than by object identity; with no selection, no row is
     * highlighted.
     */
    private boolean isSelectedStation(BusStationSearchRequest.BusStation station) {
        if (selectedStation != null && selectedStation.getArsId().equals(station.getArsId() )) {
            return true;
        }

        return false;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty RecyclerView instead of a crash.
        if (stations != null) {
            return stations.size();
        }

        return 0;
    }

    class BusStationViewHolder extends RecyclerView.ViewHolder {

        public ImageView markerImage;
        public TextView nameText;
        public TextView stationIdText;

        public BusStationViewHolder(View itemView) {
            super(itemView);

            markerImage = (ImageView) itemView.findViewById(R.id.marker_img);
            nameText = (TextView) itemView.findViewById(R.id.name_txt);
            stationIdText = (TextView) itemView.findViewById(R.id.station_id_txt);
        }

    }

    @Override
    public void onClick(View view) {
        // The tag holds the position boxed as an Integer at the last bind, so it is unboxed here.
        int pos = (int) view.getTag();

        Logger.d(TAG, "[Bus]Selected station: " + pos);

        if (listener != null) {
            listener.onItemClick(pos);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int pos = (int) view.getTag();

        Logger.d(TAG, "[Bus]Selected station: " + pos);

        if (listener != null) {
            listener.onItemLongClick(pos);
        }

        // Returning false leaves the long press unconsumed, so the framework may still deliver a
        // normal click on release, and onItemClick can follow onItemLongClick.
        return false;
    }

    public void setListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedData(BusStationSearchRequest.BusStation station) {
        selectedStation = station;
    }

    @Override
    public void onBindViewHolder(@NonNull BusStationViewHolder holder, int position) {
        BusStationSearchRequest.BusStation station = stations.get(position);

        holder.nameText.setText(station.getStNm());

        // Tag and listeners are set again on every bind because holders are recycled, and the tag
        // must hold the current position, not the one from an earlier row.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);

        String routeDescription = BusUtils.getRouteInfo(context, station.getBusRouteList());
        // BusUtils returns an empty or null summary when the station has no usable routes; that
        // case shows the bus_route_empty_txt text in bold.
        if (TextUtils.isEmpty(routeDescription)) {
            holder.stationIdText.setText(R.string.bus_route_empty_txt);
            holder.stationIdText.setTextColor(ContextCompat.getColor(context, R.color.red_3));
            holder.stationIdText.setTypeface(null, Typeface.BOLD);

        } else {
            holder.stationIdText.setText(routeDescription);
            holder.stationIdText.setTextColor(ContextCompat.getColor(context, R.color.bus_description_color));
            holder.stationIdText.setTypeface(null, Typeface.NORMAL);
        }

        // Runs after the route block and sets both text colours, so the selection state decides
        // the final colour of the id text.
        if (isSelectedStation(station)) {
            holder.markerImage.setImageResource(R.drawable.bus_icon_4_on);

            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.bus_select_color));
            holder.stationIdText.setTextColor(ContextCompat.getColor(context, R.color.bus_select_color));
        } else {
            holder.markerImage.setImageResource(R.drawable.bus_icon_4_off);
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.empty_txt_color));
            holder.stationIdText.setTextColor(ContextCompat.getColor(context, R.color.empty_txt_color));
        }
    }

    @NonNull
    @Override
    public BusStationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against viewGroup with attachToRoot false gives the row the parent's layout
        // params while leaving RecyclerView to attach it.
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.list_item_bus_station_select_dialog, viewGroup, false);
        return new BusStationViewHolder(view);
    }

}
