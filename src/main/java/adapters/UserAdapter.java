package adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.resources.BabyResources;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;
import simple.babytracker.newbornfeeding.babycare.vo.UserVo;

/**
 * The caretaker grid of the settings page: each caretaker with the relationship the baby's list
 * gives them (the owner, whose e-mail is given, marked), then an "add" cell.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserHolder> {

    public interface OnAddCaretakerListener {
        void onAddCaretaker();
    }

    private final Activity activity;
    private final OnAddCaretakerListener listener;
    private final List<UserVo> users = new ArrayList<>();
    private final List<BabyVo.BabyCaretakerVo> caretakers = new ArrayList<>();
    private String ownerEmail = "";

    public UserAdapter(Activity activity, OnAddCaretakerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setData(String ownerEmail, List<BabyVo.BabyCaretakerVo> caretakers, List<UserVo> users) {
        this.ownerEmail = ownerEmail;
        this.caretakers.clear();
        if (caretakers != null) {
            this.caretakers.addAll(caretakers);
        }
        this.users.clear();
        if (users != null) {
            this.users.addAll(users);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size() + 1;
    }

    @NonNull
    @Override
    public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserHolder holder, int position) {
        if (position == users.size()) {
            Glide.with(activity).clear(holder.avatar);
            holder.avatar.setImageResource(android.R.drawable.ic_input_add);
            holder.name.setText(R.string.settings_add_caretaker);
            holder.role.setVisibility(View.GONE);
            holder.owner.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddCaretaker();
                }
            });
            return;
        }
        UserVo user = users.get(position);
        holder.itemView.setOnClickListener(null);
        holder.name.setText(TextUtils.isEmpty(user.userName) ? user.email : user.userName);
        Glide.with(activity).load(user.iconPhotoUrl).placeholder(R.drawable.user_avatar_default)
                .error(R.drawable.user_avatar_default).into(holder.avatar);
        BabyVo.BabyCaretakerVo caretaker = findCaretaker(user.email);
        holder.role.setVisibility(caretaker == null ? View.GONE : View.VISIBLE);
        if (caretaker != null) {
            holder.role.setText(BabyResources.RelationshipLabels.getLabelRes(caretaker.relationshipBabyId));
        }
        holder.owner.setVisibility(!TextUtils.isEmpty(user.email) && TextUtils.equals(user.email, ownerEmail)
                ? View.VISIBLE : View.GONE);
    }

    private BabyVo.BabyCaretakerVo findCaretaker(String email) {
        for (BabyVo.BabyCaretakerVo caretaker : caretakers) {
            if (TextUtils.equals(caretaker.userEmail, email)) {
                return caretaker;
            }
        }
        return null;
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView role;
        final View owner;

        UserHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.settings_user_avatar);
            name = itemView.findViewById(R.id.settings_user_name);
            role = itemView.findViewById(R.id.settings_user_role);
            owner = itemView.findViewById(R.id.settings_user_owner);
        }
    }
}
