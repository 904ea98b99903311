package lct.vdispatch.appBase.busServices.plexsuss.models;

/**
 * Body of app/start: only the device values that init fills.
 */
public class AppStartRequestModel extends RequestModel {
}
