/*
 * Helps AppCompat activities with runtime permissions. requestPermission either asks the system
 * directly or, when the platform says a rationale should be shown, first shows
 * LocationRationaleDialog, whose OK button makes the request. The activity's permission callback
 * can then pass its arrays to isPermissionGranted to read the result for one permission. Both
 * dialogs keep their settings in fragment arguments so these survive recreation, and they can
 * finish the activity with a toast when dismissed.
 */
package com.erp.lys.lybiz.Tool;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.erp.lys.lybiz.R;

public abstract class PermissionHelper {

    public static void requestPermission(AppCompatActivity activity, int requestCode, String permission, boolean finishActivity){
        // shouldShowRequestPermissionRationale is true only when the user has denied before
        // without choosing not to be asked again. It says nothing about whether the permission is
        // already held.
        boolean hasPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        if (hasPermission) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.

            // Display a dialog with rationale.
            PermissionHelper.LocationRationaleDialog rationaleDialog = PermissionHelper.LocationRationaleDialog
                    .newInstance(requestCode, finishActivity);
            // The permission is added to the arguments after newInstance and before show, so
            // onCreateDialog can read it. Without it, the dialog falls back to
            // ACCESS_FINE_LOCATION.
            rationaleDialog.getArguments().putString("permission", permission);
            rationaleDialog.show(activity.getSupportFragmentManager(), "dialog");

        } else {
            // Permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(activity, new String[]{permission},
                    requestCode);
        }
    }

    /**
     * Scans the parallel arrays from onRequestPermissionsResult for the first entry equal to
     * permission and returns whether its result is PERMISSION_GRANTED. If the permission is
     * absent, for example when a cancelled request gives empty arrays, it returns false;
     * permission must not be null.
     */
    public static boolean isPermissionGranted(String[] requiredPermissions,
                                            int[] grantResults, String permission) {
        boolean isGranted = false;
        // Find the permission that was changed and check result.
        for (int i = 0; i < requiredPermissions.length; i++) {
            if (permission.equals(requiredPermissions[i])) {
                isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                break;
            }
        }
        return isGranted;
    }

    /**
     * Dialog to explain location permission rationale.
     */
    public static class LocationRationaleDialog extends DialogFragment {

        /**
         * Set from the arguments in onCreateDialog; tapping OK clears it, so dismissal after a
         * request does not finish the activity.
         */
        private boolean finishOnDismiss = false;

        public static LocationRationaleDialog newInstance(int requestCode, boolean finishOnDismiss){
            Bundle arguments = new Bundle();
            arguments.putInt("requestCode", requestCode);
            arguments.putBoolean("finish", finishOnDismiss);
            LocationRationaleDialog dialog = new LocationRationaleDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            final int requestCode = arguments.getInt("requestCode");
            final String permission = arguments.getString("permission", Manifest.permission.ACCESS_FINE_LOCATION);
            finishOnDismiss = arguments.getBoolean("finish");

            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_rationale_location)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(
                                    getActivity(),
                                    new String[]{permission},
                                    requestCode);
                            // Clearing the flag before the dialog closes keeps onDismiss from
                            // finishing the activity while the system prompt is pending. Cancel or
                            // back leaves the flag set.
                            finishOnDismiss = false;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (finishOnDismiss) {
                Toast.makeText(getActivity(), R.string.permission_required_toast,
                        Toast.LENGTH_SHORT).show();
                // Reached only when the dialog was created with finish=true and the user left
                // without tapping OK.
                getActivity().finish();
            }
        }
    }

    /**
     * Dialog to inform the user that the location permission has not been granted.
     */
    public static class LocationDeniedDialog extends DialogFragment {

        private boolean finishOnDismiss = false;

        public static LocationDeniedDialog newInstance(boolean finishOnDismiss){
            Bundle arguments = new Bundle();
            arguments.putBoolean("finish", finishOnDismiss);
            LocationDeniedDialog dialog = new LocationDeniedDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read from the arguments here rather than kept from newInstance, so the flag is
            // restored after the fragment is recreated.
            finishOnDismiss = getArguments().getBoolean("finish");
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.location_permission_denied)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (finishOnDismiss) {
                Toast.makeText(getActivity(), R.string.permission_required_toast,
                        Toast.LENGTH_SHORT).show();
                // Nothing here clears the flag, so any dismissal, including OK, finishes the
                // activity when finish=true.
                getActivity().finish();
            }
        }
    }
}
