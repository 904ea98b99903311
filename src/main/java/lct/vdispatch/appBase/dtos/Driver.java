/*
 * A driver snapshot stored in Realm and linked from a Trip, which holds it as its current or
 * previous driver, while owner points back to that trip. The fields are DriverResponse's under
 * camelCase names, and lat and lon give the last position it carried.
 */
package lct.vdispatch.appBase.dtos;

import io.realm.RealmObject;

/**
 * A driver assigned to a trip, as the server last described it. It has no primary key: a new one
 * is created with each assigned response (see AppDataHelper).
 */
public class Driver extends RealmObject {
    /**
     * The trip that holds this driver; only a setter exists in this class.
     */
    private Trip owner;
    /**
     * The server's driver id; localId holds the second id that arrives under local_id.
     */
    private String id;
    private String localId;
    private String companyName;
    private String companyBaseLic;
    private String name;
    private String avatar;
    private String phone;
    /**
     * The value that FeedbackCreateRequestModel.DriverDetails sends as plate.
     */
    private String vehiclePlate;
    private String vehicleName;
    private String vehicleColor;
    private String vehicleModel;
    private String vehicleThumbnail;
    /**
     * Boxed, so a driver without a known position keeps null rather than 0, 0.
     */
    private Double lat;
    private Double lon;

    public void setOwner(Trip owner) { this.owner = owner; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getLocalId() { return localId; }
    public void setLocalId(String localId) { this.localId = localId; }

    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }

    public String getCompanyBaseLic() { return companyBaseLic; }
    public void setCompanyBaseLic(String companyBaseLic) { this.companyBaseLic = companyBaseLic; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getVehiclePlate() { return vehiclePlate; }
    public void setVehiclePlate(String vehiclePlate) { this.vehiclePlate = vehiclePlate; }

    public String getVehicleName() { return vehicleName; }
    public void setVehicleName(String vehicleName) { this.vehicleName = vehicleName; }

    public String getVehicleColor() { return vehicleColor; }
    public void setVehicleColor(String vehicleColor) { this.vehicleColor = vehicleColor; }

    public String getVehicleModel() { return vehicleModel; }
    public void setVehicleModel(String vehicleModel) { this.vehicleModel = vehicleModel; }

    public void setVehicleThumbnail(String vehicleThumbnail) { this.vehicleThumbnail = vehicleThumbnail; }

    public Double getLat() { return lat; }
    public void setLat(Double lat) { this.lat = lat; }

    public Double getLon() { return lon; }
    public void setLon(Double lon) { this.lon = lon; }
}
