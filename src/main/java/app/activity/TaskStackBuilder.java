/*
 * Collects intents into an ordered list that becomes a back stack, then launches them together.
 * addParentChain finds the source activity's parent intent, from IntentProvider first and
 * otherwise from manifest parent metadata through NavUtils. It inserts that parent's own ancestors
 * ahead of it with addComponentChain, then appends the parent. startActivities copies the list,
 * makes the first intent open a cleared task over home, and falls back to launching only the last
 * intent.
 */
package app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;

public final class TaskStackBuilder implements Iterable<Intent> {
    private final Context context;
    private final ArrayList<Intent> intents = new ArrayList<>();

    private TaskStackBuilder(Context context) {
        this.context = context;
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }


    public TaskStackBuilder addIntent(Intent nextIntent) {
        intents.add(nextIntent);
        return this;
    }


    public TaskStackBuilder addParentChain(Activity sourceActivity) {
        // Collecting the intent
        Intent parent = null;


        if (sourceActivity instanceof IntentProvider) {
            parent = ((IntentProvider)sourceActivity).getParentIntent();
        }

        if (parent == null) {
            parent = NavUtils.getParentActivityIntent(sourceActivity);
        }

        if (parent != null) {
            ComponentName target = parent.getComponent();
            if (target == null) {
                // An implicit parent intent has no component, so the package manager resolves the
                // activity whose ancestors are walked.
                target = parent.resolveActivity(context.getPackageManager());
            }
            addComponentChain(target);
            addIntent(parent);
        }
        return this;
    }


    public TaskStackBuilder addComponentChain(
            ComponentName sourceActivityName) {
        // Every ancestor goes in at this fixed index, pushing closer ones later, so the furthest
        // ends first; example: source D with parent C, C's parent B and B's parent A gives [A, B]
        // here, and addParentChain then appends C.
        final int insertAt = intents.size();
        try {
            Intent parent = NavUtils.getParentActivityIntent(
                    context, sourceActivityName);
            while (parent != null) {
                intents.add(insertAt, parent);
                parent = NavUtils.getParentActivityIntent(
                        context,
                        parent.getComponent());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
            // Ancestors inserted before the lookup failed stay in the list when this is thrown.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public void startActivities() {
        startActivities(null);
    }

    public void startActivities(Bundle options) {
        if (intents.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot startActivities");
        }

        // The local array shadows the field; replacing its first slot with a copy leaves the
        // stored intent unflagged.
        Intent[] intents = this.intents.toArray(new Intent[this.intents.size()]);
        // The first intent starts a fresh task on top of home.
        intents[0] = new Intent(intents[0]).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

        if (!ContextCompat.startActivities(context, intents, options)) {
            // If we couldn't start the activities collection atomically, start the last one
            Intent topIntent = new Intent(intents[intents.length - 1]);
            // NEW_TASK is needed to start an activity from a context that is not an Activity.
            topIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(topIntent);
        }
    }



    /**
     * The iterator is over the live list, so removing through it changes what startActivities
     * launches.
     */
    public Iterator<Intent> iterator() {
        return intents.iterator();
    }


    public interface IntentProvider {

        /**
         * Returning null makes addParentChain fall back to the manifest parent metadata.
         */
        Intent getParentIntent();
    }
}
