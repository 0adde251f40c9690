/*
 * Builds the JSON body of an APM report: one "d" array holding three nested arrays in a fixed
 * order, namely app and device identifiers, system details, and one JSON object per event. Callers
 * go through create, which catches JSONException, logs it and returns null, so callers must handle
 * a null request.
 */
package app.core;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApmRequest {
    JSONObject json = new JSONObject();

    private ApmRequest(DeviceInfo deviceInfo, List apmEvents) throws JSONException{
        apmEvents.size();
        JSONArray data = new JSONArray();

        JSONArray params = new JSONArray();
        params.put(deviceInfo.getAppId());
        params.put(deviceInfo.getDeviceId());
        params.put(deviceInfo.getAppVersion());
        params.put("5.0.6");
        params.put(deviceInfo.getAppVersionCode());
        // Values are identified by position rather than by key, so reordering these puts changes
        // the output layout.
        data.put(params);

        JSONArray systemInfo = new JSONArray();
        systemInfo.put(PlatformInfo.current.getName());
        systemInfo.put(deviceInfo.getOsVersion());
        systemInfo.put(deviceInfo.getDeviceModel());
        systemInfo.put(deviceInfo.getCarrier());
        systemInfo.put(deviceInfo.getLocale());
        systemInfo.put(deviceInfo.getNetworkType());
        systemInfo.put(deviceInfo.getManufacturer());
        data.put(systemInfo);

        JSONArray events = new JSONArray();
        // The raw list is cast per element; a non-ApmEvent element throws ClassCastException,
        // which create does not catch.
        for (ApmEvent event : (List<ApmEvent>) apmEvents) {
            events.put(event.toJson());
        }
        data.put(events);
        json.put("d", data);
    }

    public static ApmRequest create(DeviceInfo deviceInfo, List apmEvents){
        ApmRequest request = null;
        try {
            request = new ApmRequest(deviceInfo, apmEvents);
        } catch (JSONException e){
            ErrorLogger.logError("Unable to generate APM request's JSON: " + e);
        }
        return request;
    }
}
