/*
 * Checks connectivity, GPS state and location permissions, and runs fused location updates whose
 * latest fix is kept in public static fields. Nearly all state is static, so every method uses the
 * Context from the most recent constructor call, and startLocationUpdates needs that Context to be
 * an Activity. Updates need a set order of calls: createLocationRequest, then
 * buildLocationSettingsRequest, then createLocationCallback, then startLocationUpdates. The
 * callback stores each fix in mCurrentLocation, and updateLocationUI turns it into latitude and
 * longitude strings.
 */
package com.lanronia.periiguruartsandscience.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lanronia.periiguruartsandscience.ConnectivityReceiver;

import java.text.DateFormat;
import java.util.Date;

import static android.content.ContentValues.TAG;

public class UtilConstants {
    /**
     * Written by the location callback on each result and read by updateLocationUI; stays null
     * until the first fix arrives.
     */
    public static Location mCurrentLocation;
    /**
     * mLastUpdateTime is filled by the callback and mLatitude and mLongitute by updateLocationUI;
     * each keeps its last value when no new fix has arrived.
     */
    public static String mLastUpdateTime, mLatitude, mLongitute;
    static LocationManager locationManager;
    /**
     * Static, so creating a second instance replaces the Context for every user of this class,
     * including earlier instances.
     */
    private static Context context;
    private static FusedLocationProviderClient mFusedLocationClient;
    private static SettingsClient mSettingsClient;
    private static LocationCallback mLocationCallback;
    // location updates interval - 10sec
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    // fastest updates interval - 5 sec
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Request code passed to startResolutionForResult; the Activity receives the user's answer in
     * onActivityResult under this code.
     */
    private static final int REQUEST_CHECK_SETTINGS = 0x1;
    static LocationRequest mLocationRequest;
    public static Dialog dialog;
    private static LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Per instance, unlike the static state above; starts false.
     */
    boolean isConnected = false;

    public UtilConstants(Context ctx) {

        this.context = ctx;

    }

    public boolean checkConnection()
    {
        try
        {
            // If the receiver throws, the exception is printed and the previous value of
            // isConnected is returned.
            isConnected = ConnectivityReceiver.isConnected();
        }
        catch (Exception ex)
        {
        ex.printStackTrace();
        }

    return isConnected;
    }

    /**
     * Returns whether the GPS provider is enabled.
     */
    public boolean CheckGpsStatus() {
        // Checks the GPS provider only; having network-based location switched on does not make
        // this return true.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return GpsStatus;


    }

    /**
     * Only fine location counts here, while startLocationUpdates accepts either fine or coarse, so
     * this can return false when updates would still start.
     */
    public boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION);

        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionsReadPhone() {
        int permissionState = ActivityCompat.checkSelfPermission(context,
                android.Manifest.permission.READ_PHONE_STATE);

        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Creates a callback for receiving location events.
     */
    public void createLocationCallback() {
        // Must run before startLocationUpdates, which registers whatever callback this field holds
        // at that moment.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // getLastLocation gives the most recent fix in the batch, so older fixes delivered
                // in the same result are dropped.
                mCurrentLocation = locationResult.getLastLocation();
                // Records the time the result was received on this device, formatted in the
                // default locale's time style.
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
            }
        };

    }

    public void createLocationRequest() {
        // Rebuilds the request on each call; buildLocationSettingsRequest must run afterwards,
        // because it copies mLocationRequest into the settings request.
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    public void buildLocationSettingsRequest() {


        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        // Reads mLocationRequest at this moment, so a later createLocationRequest call does not
        // affect the built settings request until this method runs again.
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }


    /**
     * Copies the last fix into latitude and longitude strings.
     */
    public static void updateLocationUI() {
        // Without a fix the strings keep their previous values, which are null before any fix has
        // arrived.
        if (mCurrentLocation != null) {
            mLatitude = String.valueOf(mCurrentLocation.getLatitude());
            mLongitute = String.valueOf(mCurrentLocation.getLongitude());


        }

    }

    public static void startLocationUpdates() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mSettingsClient = LocationServices.getSettingsClient(context);
        try {
            mSettingsClient
                    .checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(((Activity) context), new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            Log.i(TAG, "All location settings are satisfied.");
                            try {


                                // Returns without requesting updates only when both fine and
                                // coarse location are denied; if either is granted, the request
                                // goes ahead.
                                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                // This listener runs on the main thread, so Looper.myLooper() is
                                // the main looper and location results are delivered there.
                                mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                        mLocationCallback, Looper.myLooper());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    })
                    .addOnFailureListener(((Activity) context), new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The cast assumes every failure is an ApiException; any other
                            // exception type throws ClassCastException here.
                            int statusCode = ((ApiException) e).getStatusCode();
                            // Only two status codes are handled; any other falls through with
                            // nothing logged or shown.
                            switch (statusCode) {
                                case CommonStatusCodes.RESOLUTION_REQUIRED:
                                    Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                            "location settings ");
                                    try {
                                        // Show the dialog by calling startResolutionForResult().
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        // Shows the system dialog that asks the user to change
                                        // settings. Updates do not start here, so
                                        // startLocationUpdates has to be called again after a
                                        // positive result.
                                        rae.startResolutionForResult(((Activity) context), REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException sie) {
                                        Log.i(TAG, "PendingIntent unable to execute request.");
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    String errorMessage = "Location settings are inadequate, and cannot be " +
                                            "fixed here. Fix in Settings.";
                                    Log.e(TAG, errorMessage);
                                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
