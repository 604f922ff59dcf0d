/*
 * Binds the row_notification layout. The root is the card, and the other views are looked up once
 * by id, so callers set text and images through these fields instead of searching again.
 */
package com.alletia.ssignalconfig.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.alletia.ssignalconfig.R;

/**
 * The binding of row_notification, as the binding compiler makes it: one field a view with an id.
 */
public class RowNotificationBinding extends ViewDataBinding {
    public final CardView card;
    public final ConstraintLayout constraint;
    public final TextView date;
    public final TextView description;
    public final ImageView image;
    public final TextView title;

    private RowNotificationBinding(View root) {
        super(root);
        // The root must be a CardView, or this cast throws ClassCastException.
        card = (CardView) root;
        // findViewById returns null when the layout lacks the id, which leaves that field null.
        constraint = root.findViewById(R.id.constraint);
        date = root.findViewById(R.id.date);
        description = root.findViewById(R.id.description);
        image = root.findViewById(R.id.image);
        title = root.findViewById(R.id.title);
    }

    public static RowNotificationBinding bind(View root) {
        return new RowNotificationBinding(root);
    }
}
