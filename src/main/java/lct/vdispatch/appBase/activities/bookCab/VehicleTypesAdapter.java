package lct.vdispatch.appBase.activities.bookCab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.models.SettingsResponse;
import lct.vdispatch.appBase.busServices.plexsuss.models.VehicleTypeResponse;

/**
 * The vehicle types of the settings, one row each, with one selected (the first at start). The list
 * is fixed when the adapter is made, so the selection may be read from a background thread.
 */
public class VehicleTypesAdapter extends RecyclerView.Adapter<VehicleTypesAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final ArrayList<VehicleTypeResponse> mVehicleTypes = new ArrayList<>();
    /**
     * Volatile so a background reader sees the latest selection. The list itself never changes
     * after the constructor.
     */
    private volatile int mSelectedPosition;

    public VehicleTypesAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        SettingsResponse settings = UserService.getInstance().getSettings();
        // No settings or no vehicle types leaves the list empty. Position 0 then names no row, and
        // getSelectedVehicleType returns null.
        if (settings != null && settings.vehicle_types != null)
            mVehicleTypes.addAll(settings.vehicle_types);
    }

    public void setSelectedPosition(int position) {
        // Out-of-range and unchanged positions are ignored. With an empty list the selection stays
        // 0 and nothing is redrawn.
        if (position < 0 || position >= mVehicleTypes.size() || position == mSelectedPosition)
            return;
        int oldPosition = mSelectedPosition;
        mSelectedPosition = position;
        // A payload keeps the bound rows, so no change animation resets their alpha to 1.
        notifyItemChanged(oldPosition, Boolean.TRUE);
        notifyItemChanged(position, Boolean.TRUE);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Null when the settings have no vehicle types.
     */
    public VehicleTypeResponse getSelectedVehicleType() {
        // Read once, so the bounds check and the get use the same value even if the main thread
        // changes it in between.
        int position = mSelectedPosition;
        return position < mVehicleTypes.size() ? mVehicleTypes.get(position) : null;
    }

    /**
     * The ids of all the vehicle types, for the estimate request.
     */
    public ArrayList<Integer> getVehicleTypeIds() {
        // Every type is included, not just the selected one, in list order.
        ArrayList<Integer> ids = new ArrayList<>();
        for (VehicleTypeResponse vehicleType : mVehicleTypes)
            ids.add(vehicleType.id);
        return ids;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_vehicle_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        boolean selected = position == mSelectedPosition;
        holder.mTvName.setText(mVehicleTypes.get(position).name);
        holder.itemView.setSelected(selected);
        // Unselected rows are dimmed to 40% opacity. The payload updates from setSelectedPosition
        // end up in this bind, which sets the alpha again.
        holder.itemView.setAlpha(selected ? 1f : 0.4f);
    }

    @Override
    public int getItemCount() {
        return mVehicleTypes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvName;

        ViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tvVehicleTypeName);
        }
    }
}
