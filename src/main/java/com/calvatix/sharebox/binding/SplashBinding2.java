/*
 * Binds the activity_splash layout, whose root must be a RelativeLayout, to an ImageView, three
 * RadioGroups and a ViewPager. The inflate overloads inflate the layout and pass the root to bind.
 * bind searches each id in a fixed order and builds the instance only when all five are found.
 * Otherwise it throws a NullPointerException naming the first missing id.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.calvatix.sharebox.R;

public final class SplashBinding2 implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView ivLogo;

    @NonNull
    public final RadioGroup rgDotsOne;

    @NonNull
    public final RadioGroup rgDotsThree;

    @NonNull
    public final RadioGroup rgDotsTwo;

    @NonNull
    public final ViewPager vpSplush;

    /**
     * Only bind calls this, after all five views have been located.
     */
    private SplashBinding2(@NonNull RelativeLayout rootView, @NonNull ImageView ivLogo,
            @NonNull RadioGroup rgDotsOne, @NonNull RadioGroup rgDotsThree, @NonNull RadioGroup rgDotsTwo,
            @NonNull ViewPager vpSplush) {
        this.rootView = rootView;
        this.ivLogo = ivLogo;
        this.rgDotsOne = rgDotsOne;
        this.rgDotsThree = rgDotsThree;
        this.rgDotsTwo = rgDotsTwo;
        this.vpSplush = vpSplush;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SplashBinding2 bind(@NonNull View rootView) {
        // The lookup order is iv_logo, rg_dots_one, rg_dots_three, rg_dots_two, vp_splush, so
        // three is checked before two. A layout lacking both rg_dots_two and rg_dots_three
        // therefore reports rg_dots_three. id is updated before each search so the break carries
        // the failing identifier.
        int id;
        missingId: {
            id = R.id.iv_logo;
            ImageView ivLogo = rootView.findViewById(id);
            if (ivLogo != null) {
                id = R.id.rg_dots_one;
                RadioGroup rgDotsOne = rootView.findViewById(id);
                if (rgDotsOne != null) {
                    id = R.id.rg_dots_three;
                    RadioGroup rgDotsThree = rootView.findViewById(id);
                    if (rgDotsThree != null) {
                        id = R.id.rg_dots_two;
                        RadioGroup rgDotsTwo = rootView.findViewById(id);
                        if (rgDotsTwo != null) {
                            id = R.id.vp_splush;
                            ViewPager vpSplush = rootView.findViewById(id);
                            if (vpSplush != null) {
                                // The root is cast only after every child is found, so a
                                // non-RelativeLayout root surfaces as ClassCastException rather
                                // than a missing-id error.
                                return new SplashBinding2((RelativeLayout) rootView, ivLogo,
                                    rgDotsOne, rgDotsThree, rgDotsTwo, vpSplush);
                            }
                            break missingId;
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
            break missingId;
        }
        // Only the first absent id reaches this message, since the chain stops searching at the
        // first null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SplashBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SplashBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false keeps the returned view as the layout root, and addView performs the attachment
        // when requested. A null parent with attachToParent true throws there.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
