package adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.util.DrawableUtils;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;

/** The babies of the settings page: a tap on a row edits the baby, its radio button selects it. */
public class BabyAdapter extends RecyclerView.Adapter<BabyAdapter.BabyHolder> {

    public interface OnBabyActionListener {
        void onBabyClick(BabyVo baby);

        void onBabySelect(BabyVo baby);
    }

    private final OnBabyActionListener listener;
    private final List<BabyVo> babies = new ArrayList<>();
    private String currentBabyId = "";

    public BabyAdapter(OnBabyActionListener listener) {
        this.listener = listener;
    }

    public void setBabies(String currentBabyId, List<BabyVo> babies) {
        this.currentBabyId = currentBabyId;
        this.babies.clear();
        if (babies != null) {
            this.babies.addAll(babies);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return babies.size();
    }

    @NonNull
    @Override
    public BabyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BabyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_baby_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BabyHolder holder, int position) {
        final BabyVo baby = babies.get(position);
        holder.name.setText(baby.name);
        DrawableUtils.loadBabyIcon(holder.icon, baby.babyId, baby.iconImagePath, R.drawable.baby_icon_default);
        final boolean current = TextUtils.equals(baby.babyId, currentBabyId);
        holder.select.setChecked(current);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBabyClick(baby);
            }
        });
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current) {
                    holder.select.setChecked(true);
                    return;
                }
                listener.onBabySelect(baby);
            }
        });
    }

    static class BabyHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final RadioButton select;

        BabyHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.settings_baby_icon);
            name = itemView.findViewById(R.id.settings_baby_name);
            select = itemView.findViewById(R.id.settings_baby_select);
        }
    }
}
