/*
 * Fills one page of fifteen level buttons for either stage mode or adrenaline mode, chosen by the
 * activity name passed in. newInstance packs the page index, title and mode into arguments,
 * onCreate unpacks them, and onCreateView inflates the layout, picks a colour scheme from the page
 * and hands the view to the matching populate method. Each populate method asks its progress model
 * for the unlocked level numbers. Unlocked levels show their number, a star rating and a click
 * that starts a game activity, while the rest get a lock. The context saved in onAttach serves the
 * models, resource lookups and intents.
 */
package net.valbenia.numbergames;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.valbenia.numbergames.model.AdrenalineProgress;
import net.valbenia.numbergames.model.ScoreTracker;

public class StageFragment extends Fragment {

    TextView headerView;

    private Typeface typeface;

    /**
     * Only one of these is created per view, depending on the mode, and the other stays null.
     */
    ScoreTracker stageProgress;
    AdrenalineProgress adrenalineProgress;

    private Context context;

    /**
     * One-based page number, recomputed from the zero-based stageGroup in onCreateView.
     */
    int page = 1;

    /**
     * Drawable ids chosen per page. Both stay 0 for pages outside 1–12, and setBackgroundResource
     * treats 0 as no background.
     */
    int buttonBackground;
    int starBackground;

    private int stageGroup;
    private String title;
    private String activityName;

    public StageFragment() {

    }


    /**
     * The bundle keys written here must match the ones read back in onCreate. Otherwise the fragment
     * comes up with group 0 and null strings.
     */
    public static Fragment newInstance(String activityName, int stageGroup, String title) {
        Fragment fragment = new StageFragment();
        Bundle args = new Bundle();
        args.putInt("stageGroup", stageGroup);
        args.putString("title", title);
        args.putString("activityName", activityName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the progress models, identifier lookups and intents, which run in onCreateView
        // and in click handlers after attachment.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stageGroup = getArguments().getInt("stageGroup", 0);
            title = getArguments().getString("title");
            activityName = getArguments().getString("activityName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_stage, container, false);

        headerView = view.findViewById(R.id.textHeader);
        headerView.setText(title);
        // The font is read from assets on every view creation. getActivity() is non-null here
        // because the fragment is attached.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/CirceRounded_Bold.otf");
        headerView.setTypeface(typeface);

        // stageGroup 0 is page 1, so group 4 is page 5, the first blue page.
        page = stageGroup + 1;

        // Four pages per colour: 1–4 green, 5–8 blue, 9–12 red.
        switch(page) {
            case 1:
            case 2:
            case 3:
            case 4:
                buttonBackground = R.drawable.button_green;
                starBackground = R.drawable.star_background_green;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                buttonBackground = R.drawable.button_blue;
                starBackground = R.drawable.star_background_blue;
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                buttonBackground = R.drawable.button_red;
                starBackground = R.drawable.star_background_red;
                break;
        }

        // Only the exact name "StageActivity" selects stage mode, and any other non-null name
        // selects adrenaline mode. The name must not be null, or this call throws.
        if (activityName.equals("StageActivity")) {
            stageProgress = new ScoreTracker(context);
            populateStageButtons(view);
        }
        else {
            adrenalineProgress = new AdrenalineProgress(context);
            populateAdrenalineButtons(view);
        }

        return view;
    }



    /**
     * The layout must contain ids button1 to button15, each a container holding a Button with id
     * button and an ImageView with id image. A missing one yields null and the following calls
     * throw.
     */
    private void populateStageButtons(View view) {

        Button button;
        LinearLayout stageLayout;
        ImageView star;
        final int buttons = 15;

        // Levels are matched with contains, so the list need not be sorted or contiguous.
        List<Integer> levels = stageProgress.getUnlockedLevels();

        for (int z = 0; z < buttons; z++) {

            stageLayout = view.findViewById(getResources().getIdentifier("button" + (z + 1), "id",
                    context.getPackageName()));

            button = stageLayout.findViewById(R.id.button);
            star = stageLayout.findViewById(R.id.image);

            // Gives the global level number: on page 2 (stageGroup 1), z = 0 gives 16 and z = 14
            // gives 30.
            final int level = z + 1 + ((page - 1) * (buttons));

            if (levels.contains(level)) {

                button.setBackgroundResource(buttonBackground);
                // Removes any compound icon so that only the number shows.
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                button.setText("" + level);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Index 2 is the click sound loaded by AppUtils.loadSounds.
                        AppUtils.playSound(getContext(), 2);

                        Intent intent = new Intent(context, GameActivity.class);
                        // The level travels to the game as the GAME_NUMBER int extra.
                        intent.putExtra("GAME_NUMBER", level);
                        startActivity(intent);
                        // Called right after startActivity so that the slide animation replaces
                        // the default transition.
                        getActivity().overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
                    }
                });

                // Star counts 1–3 pick the matching image, and 0 or any other value shows the
                // empty rating.
                int stars = stageProgress.getTile(level).getStars();

                switch (stars) {
                    case 1:
                        star.setImageResource(R.drawable.star_1);
                        break;
                    case 2:
                        star.setImageResource(R.drawable.star_2);
                        break;
                    case 3:
                        star.setImageResource(R.drawable.star_3);
                        break;
                    default:
                        star.setImageResource(R.drawable.star_0);
                        break;
                }

                star.setBackgroundResource(starBackground);

                star.setVisibility(View.VISIBLE);


            } else {

                // Locked levels keep the page colour but get a lock icon, no number and no click
                // listener.
                button.setBackgroundResource(buttonBackground);
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock, 0, 0, 0);

                // INVISIBLE rather than GONE keeps the star's space, so locked and unlocked cells
                // line up.
                star.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Follows the same steps and layout id rules as populateStageButtons, but uses the adrenaline
     * progress model and launches GameAdrenalineActivity.
     */
    private void populateAdrenalineButtons(View view) {

        Button button;

        LinearLayout stageLayout;
        ImageView star;
        final int buttons = 15;

        List<Integer> levels = adrenalineProgress.getUnlockedLevels();

        for (int z = 0; z < buttons; z++) {

            stageLayout = view.findViewById(getResources().getIdentifier("button" + (z + 1),
                    "id", context.getPackageName()));

            button = stageLayout.findViewById(R.id.button);
            star = stageLayout.findViewById(R.id.image);

            // Uses the same numbering as stage mode, so page 1 covers levels 1–15 in both modes.
            final int level = z + 1 + ((page - 1) * (buttons));

            if (levels.contains(level)) {

                button.setBackgroundResource(buttonBackground);
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                button.setText("" + level);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AppUtils.playSound(getContext(), 2);

                        // Adrenaline levels open their own activity but pass the same GAME_NUMBER
                        // extra.
                        Intent intent = new Intent(context, GameAdrenalineActivity.class);
                        intent.putExtra("GAME_NUMBER", level);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
                    }
                });

                // Stars come from the adrenaline model rather than the stage model.
                int stars = adrenalineProgress.getTile(level).getStars();

                switch (stars) {
                    case 1:
                        star.setImageResource(R.drawable.star_1);
                        break;
                    case 2:
                        star.setImageResource(R.drawable.star_2);
                        break;
                    case 3:
                        star.setImageResource(R.drawable.star_3);
                        break;
                    default:
                        star.setImageResource(R.drawable.star_0);
                        break;
                }

                star.setBackgroundResource(starBackground);

                star.setVisibility(View.VISIBLE);


            } else {

                button.setBackgroundResource(buttonBackground);
                // A locked cell shows the lock icon and no star, the same as in stage mode.
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock, 0, 0, 0);

                star.setVisibility(View.INVISIBLE);
            }
        }
    }
}
