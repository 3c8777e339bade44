package app.resources;

import android.content.Context;

import simple.babytracker.newbornfeeding.babycare.R;

/** Labels the app shows for its fixed id tables. */
public final class BabyResources {

    private BabyResources() {
    }

    /** How a caretaker is related to the baby: ids 1000 on, listed in this order. */
    public static final class RelationshipLabels {

        private static final int FIRST_ID = 1000;
        private static final int[] LABELS = {
                R.string.catalog_relationship_mom,
                R.string.catalog_relationship_dad,
                R.string.catalog_relationship_grandparent,
                R.string.catalog_relationship_babysitter,
                R.string.catalog_relationship_other
        };

        private RelationshipLabels() {
        }

        /** Label of the relationship with this id; the first one for an unknown id. */
        public static int getLabelRes(int relationshipId) {
            int index = indexOf(relationshipId);
            return LABELS[index < 0 ? 0 : index];
        }

        public static String[] getLabels(Context context) {
            String[] labels = new String[LABELS.length];
            for (int i = 0; i < LABELS.length; i++) {
                labels[i] = context.getString(LABELS[i]);
            }
            return labels;
        }

        public static int getValue(int index) {
            return FIRST_ID + index;
        }

        public static int indexOf(int relationshipId) {
            int index = relationshipId - FIRST_ID;
            return index >= 0 && index < LABELS.length ? index : -1;
        }
    }
}
