/*
 * Holds one property record as public fields and converts it between a JSON object and the Data
 * column of a local SQLite Property table, keyed by EgoID. initFromJson fills fields key by key
 * and getAsJsonObject builds the reverse. initFromDatabase, createInDatabase and
 * getPropertiesToSync read or write the stored JSON through those two methods. addBusiness,
 * addFeature, addLabel and addPortal guard against repeated ids, and deleteMedia moves removed
 * media into mediasToDelete, which serialization and file cleanup then carry along. Rows written
 * by createInDatabase are flagged changed and not uploaded, which is exactly what
 * getPropertiesToSync selects.
 */
package com.norroro.egorealestate.classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norroro.egorealestate.EnergyClass;
import com.norroro.egorealestate.ImageType;
import com.norroro.egorealestate.R;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.workers.DBWorker;
import com.norroro.jdframework.SQLiteCommand;
import com.norroro.jdframework.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are public and mutated directly by callers. Each kind has an "unset" marker: null for
 * objects, lists and dates, empty string for reference, -1 for counts and energyClass, and 0 for
 * propertyId. getAsJsonObject tests these same markers to decide which keys to omit, so changing a
 * default changes what gets serialized.
 */
public class Property {
    /**
     * JSON keys shared by initFromJson, getAsJsonObject and getIdFromJSON. The JSON built here is
     * what createInDatabase stores in the Data column, so renaming a key makes previously stored
     * rows unreadable for that field.
     */
    private static final String kPropertyId = "PropertyID";
    private static final String kPropertyLocation = "Location";
    private static final String kPropertyApplication = "Application";
    private static final String kPropertyCondition = "Condition";
    private static final String kPropertyConservation = "Conservation";
    private static final String kPropertyPropertyType = "PropertyType";
    private static final String kPropertyAvailability = "Availability";
    private static final String kPropertyDescription = "Description";
    private static final String kPropertyReference = "Reference";
    private static final String kPropertyFraction = "Fraction";
    private static final String kPropertyConstStartDate = "ConstructionStartDate";
    private static final String kPropertyConstEndDate = "ConstructionEndDate";
    private static final String kPropertyCreationDate = "CreationDate";
    private static final String kPropertyUpdateDate = "UpdateDate";
    private static final String kPropertyBedrooms = "Bedrooms";
    private static final String kPropertyInteriorBedrooms = "InteriorBedrooms";
    private static final String kPropertyBathrooms = "Bathrooms";
    private static final String kPropertyHalfBathrooms = "HalfBathrooms";
    private static final String kPropertyFloor = "Floor";
    private static final String kPropertyFloors = "Floors";
    private static final String kPropertyMaxOccupancy = "MaxOccupancy";
    private static final String kPropertyBusinesses = "Businesses";
    private static final String kPropertyMedias = "Medias";
    private static final String kPropertyFeatures = "Features";
    private static final String kPropertyLabels = "Labels";
    private static final String kPropertyPortals = "Portals";
    private static final String kPropertyTotalArea = "TotalArea";
    private static final String kPropertyPlotArea = "PlotArea";
    private static final String kPropertyUsefulArea = "UsefulArea";
    private static final String kPropertyBroker = "Broker";
    private static final String kPropertyInformer = "Informer";
    private static final String kPropertyOwner = "Owner";
    private static final String kPropertySalesman = "Salesman";
    private static final String kPropertyMediasToDelete = "MediasToDelete";
    private static final String kPropertySecurityUserIds = "SecurityUserIDs";
    private static final String kPropertyEnergyClass = "EnergyClass";
    private static final String kPropertyEnergyCertNumber = "EnergyCertNumber";
    private static final String kPropertyEnergyCertDate = "EnergyCertDate";

    /**
     * 0 means no id assigned: getAsJsonObject leaves PropertyID out when it is 0, and
     * getIdFromJSON returns 0 when the key is absent. The database methods use this value as the
     * EgoID of the row.
     */
    public int              propertyId = 0;
    public Location         location = null;
    public EgoApplication   application = null;
    public Condition        condition = null;
    public Conservation     conservation = null;
    public PropertyType     propertyType = null;
    public Availability     availability = null;
    public MLSString        description = null;
    public String           reference = "";
    public String           fraction = "";
    public Date             constructionStartDate = null;
    public Date             constructionEndDate = null;
    public Date             creationDate = null;
    public Date             updateDate = null;
    /**
     * -1 marks an unknown count and is never serialized, while 0 is a real value and is written.
     * For example, bedrooms = 0 produces "Bedrooms":0, but bedrooms = -1 produces no Bedrooms key.
     */
    public int              bedrooms = -1;
    public int              interiorBedrooms = -1;
    public int              bathrooms = -1;
    public int              halfBathrooms = -1;
    public int              floor = -1;
    public int              floors = -1;
    public int              maxOccupancy = -1;

    /**
     * A null list means the key was absent. initFromJson creates a list only when its key is
     * present, and getAsJsonObject writes an empty array for a non-null empty list, except for
     * mediasToDelete.
     */
    public ArrayList<Business>  businesses = null;
    public ArrayList<Media>     medias = null;
    public ArrayList<Feature>   features = null;
    public ArrayList<Label>     labels = null;
    public ArrayList<Portal>    portals = null;
    /**
     * Filled by deleteMedia and addMediaToDelete. It keeps removed media so that
     * deleteAllMediaFiles can still remove their local files, and so that getAsJsonObject can
     * report them.
     */
    public ArrayList<Media>     mediasToDelete = null;

    /**
     * Areas default to 0 and are always written by getAsJsonObject, even when 0, so there is no
     * "unset" state for them.
     */
    public int totalArea = 0;
    public int plotArea = 0;
    public int usefulArea = 0;

    public Person   broker = null;
    public Person   informer = null;
    public Person   owner = null;
    public Person   salesman = null;

    public ArrayList<Integer>   securityUserIds = null;

    /**
     * -1 until set, and getAsJsonObject always writes it, so an unassigned class is stored as -1
     * rather than omitted.
     */
    public int energyClass = -1;
    public String energyCertNumber = "";
    public Date energyCertDate = null;


    // JSON
    public boolean initFromJson(JSONObject jsonObject, TheApplication theApp) {
        // A null object returns false before any field is touched.
        if (jsonObject == null)
            return false;

        // Each key is read only when present and not JSON null, so absent keys leave the current
        // field values in place, and calling this on an already filled object merges into it. A
        // value of the wrong type, such as "Bedrooms":"abc", makes getInt throw; the catch below
        // then returns false with the earlier fields already assigned.
        try {
            if (!jsonObject.isNull(kPropertyId))
                this.propertyId = jsonObject.getInt(kPropertyId);

            // Nested objects are created fresh and fill themselves from their sub-object.
            // Location, EgoApplication and Media are initialised without theApp, while the other
            // nested types receive it.
            if (!jsonObject.isNull(kPropertyLocation)) {
                this.location = new Location();
                this.location.initFromJson(jsonObject.getJSONObject(kPropertyLocation));
            }

            if (!jsonObject.isNull(kPropertyApplication)) {
                this.application = new EgoApplication();
                this.application.initFromJson(jsonObject.getJSONObject(kPropertyApplication));
            }

            if (!jsonObject.isNull(kPropertyCondition)) {
                this.condition = new Condition();
                this.condition.initFromJson(jsonObject.getJSONObject(kPropertyCondition), theApp);
            }

            if (!jsonObject.isNull(kPropertyConservation)) {
                this.conservation = new Conservation();
                this.conservation.initFromJson(jsonObject.getJSONObject(kPropertyConservation), theApp);
            }

            if (!jsonObject.isNull(kPropertyPropertyType)) {
                this.propertyType = new PropertyType();
                this.propertyType.initFromJson(jsonObject.getJSONObject(kPropertyPropertyType), theApp);
            }

            if (!jsonObject.isNull(kPropertyAvailability)) {
                this.availability = new Availability();
                this.availability.initFromJson(jsonObject.getJSONObject(kPropertyAvailability), theApp);
            }

            // Description arrives as a JSON array of strings, copied in order into an MLSString;
            // getAsJsonObject writes it back through getAsJsonArray.
            if (!jsonObject.isNull(kPropertyDescription)) {
                JSONArray jsonDescs = jsonObject.getJSONArray(kPropertyDescription);
                ArrayList<String> finalDescs = new ArrayList<>();

                for (int i = 0; i < jsonDescs.length(); i++) {
                    finalDescs.add(jsonDescs.getString(i));
                }

                this.description = new MLSString(finalDescs);
            }

            if (!jsonObject.isNull(kPropertyReference))
                this.reference = jsonObject.getString(kPropertyReference);

            if (!jsonObject.isNull(kPropertyFraction))
                this.fraction = jsonObject.getString(kPropertyFraction);

            // Dates travel as ISO strings and are parsed through Utils.getDateFromISOString;
            // getAsJsonObject uses the matching getDateAsISOString.
            if (!jsonObject.isNull(kPropertyConstStartDate))
                this.constructionStartDate = Utils.getDateFromISOString(jsonObject.getString(kPropertyConstStartDate));

            if (!jsonObject.isNull(kPropertyConstEndDate))
                this.constructionEndDate = Utils.getDateFromISOString(jsonObject.getString(kPropertyConstEndDate));

            if (!jsonObject.isNull(kPropertyCreationDate))
                this.creationDate = Utils.getDateFromISOString(jsonObject.getString(kPropertyCreationDate));

            if (!jsonObject.isNull(kPropertyUpdateDate))
                this.updateDate = Utils.getDateFromISOString(jsonObject.getString(kPropertyUpdateDate));

            if (!jsonObject.isNull(kPropertyBedrooms))
                this.bedrooms = jsonObject.getInt(kPropertyBedrooms);

            if (!jsonObject.isNull(kPropertyInteriorBedrooms))
                this.interiorBedrooms = jsonObject.getInt(kPropertyInteriorBedrooms);

            if (!jsonObject.isNull(kPropertyBathrooms))
                this.bathrooms = jsonObject.getInt(kPropertyBathrooms);

            if (!jsonObject.isNull(kPropertyHalfBathrooms))
                this.halfBathrooms = jsonObject.getInt(kPropertyHalfBathrooms);

            if (!jsonObject.isNull(kPropertyFloor))
                this.floor = jsonObject.getInt(kPropertyFloor);

            if (!jsonObject.isNull(kPropertyFloors))
                this.floors = jsonObject.getInt(kPropertyFloors);

            if (!jsonObject.isNull(kPropertyMaxOccupancy))
                this.maxOccupancy = jsonObject.getInt(kPropertyMaxOccupancy);

            // Lists are replaced wholesale rather than merged: a present key discards any list
            // this object held before.
            if (!jsonObject.isNull(kPropertyBusinesses)) {
                this.businesses = new ArrayList<>();
                JSONArray jsonBusinesses = jsonObject.getJSONArray(kPropertyBusinesses);

                for (int i = 0; i < jsonBusinesses.length(); i++) {
                    Business business = new Business();
                    business.initFromJson(jsonBusinesses.getJSONObject(i), theApp);
                    this.businesses.add(business);
                }
            }

            if (!jsonObject.isNull(kPropertyMedias)) {
                this.medias = new ArrayList<>();
                JSONArray jsonMedias = jsonObject.getJSONArray(kPropertyMedias);

                for (int i = 0; i < jsonMedias.length(); i++) {
                    Media media = new Media();
                    media.initFromJson(jsonMedias.getJSONObject(i));
                    this.medias.add(media);
                }
            }

            if (!jsonObject.isNull(kPropertyFeatures)) {
                this.features = new ArrayList<>();
                JSONArray jsonFeatures = jsonObject.getJSONArray(kPropertyFeatures);

                for (int i = 0; i < jsonFeatures.length(); i++) {
                    Feature feature = new Feature();
                    feature.initFromJson(jsonFeatures.getJSONObject(i), theApp);
                    this.features.add(feature);
                }
            }

            if (!jsonObject.isNull(kPropertyLabels)) {
                this.labels = new ArrayList<>();
                JSONArray jsonLabels = jsonObject.getJSONArray(kPropertyLabels);

                for (int i = 0; i < jsonLabels.length(); i++) {
                    Label label = new Label();
                    label.initFromJson(jsonLabels.getJSONObject(i), theApp);
                    // Because labels are filtered on load, system labels other than id 1 are
                    // dropped here and will not be written back by getAsJsonObject.
                    if ((!label.isSystem) || (label.labelId == 1))   // only non-system labels or label 1
                        this.labels.add(label);
                }
            }

            if (!jsonObject.isNull(kPropertyPortals)) {
                this.portals = new ArrayList<>();
                JSONArray jsonPortals = jsonObject.getJSONArray(kPropertyPortals);

                for (int i = 0; i < jsonPortals.length(); i++) {
                    Portal portal = new Portal();
                    portal.initFromJson(jsonPortals.getJSONObject(i), theApp);
                    this.portals.add(portal);
                }
            }

            if (!jsonObject.isNull(kPropertyTotalArea))
                this.totalArea = jsonObject.getInt(kPropertyTotalArea);

            if (!jsonObject.isNull(kPropertyPlotArea))
                this.plotArea = jsonObject.getInt(kPropertyPlotArea);

            if (!jsonObject.isNull(kPropertyUsefulArea))
                this.usefulArea = jsonObject.getInt(kPropertyUsefulArea);

            if (!jsonObject.isNull(kPropertyBroker)) {
                this.broker = new Person();
                this.broker.initFromJson(jsonObject.getJSONObject(kPropertyBroker), theApp);
            }

            if (!jsonObject.isNull(kPropertyInformer)) {
                this.informer = new Person();
                this.informer.initFromJson(jsonObject.getJSONObject(kPropertyInformer), theApp);
            }

            if (!jsonObject.isNull(kPropertyOwner)) {
                this.owner = new Person();
                this.owner.initFromJson(jsonObject.getJSONObject(kPropertyOwner), theApp);
            }

            if (!jsonObject.isNull(kPropertySalesman)) {
                this.salesman = new Person();
                this.salesman.initFromJson(jsonObject.getJSONObject(kPropertySalesman), theApp);
            }

            // Reading MediasToDelete back means pending deletions survive a round trip through the
            // stored Data column, since createInDatabase stores getAsJson output, which includes
            // them when non-empty.
            if (!jsonObject.isNull(kPropertyMediasToDelete)) {
                this.mediasToDelete = new ArrayList<>();
                JSONArray jsonMedias = jsonObject.getJSONArray(kPropertyMediasToDelete);

                for (int i = 0; i < jsonMedias.length(); i++) {
                    Media media = new Media();
                    media.initFromJson(jsonMedias.getJSONObject(i));
                    this.mediasToDelete.add(media);
                }
            }

            if (!jsonObject.isNull(kPropertySecurityUserIds)) {
                this.securityUserIds = new ArrayList<>();
                JSONArray jsonSecUserIds = jsonObject.getJSONArray(kPropertySecurityUserIds);

                for (int i = 0; i < jsonSecUserIds.length(); i++) {
                    this.securityUserIds.add(jsonSecUserIds.getInt(i));
                }
            }

            if (!jsonObject.isNull(kPropertyEnergyCertDate))
                this.energyCertDate = Utils.getDateFromISOString(jsonObject.getString(kPropertyEnergyCertDate));

            if (!jsonObject.isNull(kPropertyEnergyCertNumber))
                this.energyCertNumber = jsonObject.getString(kPropertyEnergyCertNumber);

            if (!jsonObject.isNull(kPropertyEnergyClass))
                this.energyClass = jsonObject.getInt(kPropertyEnergyClass);

            // Reached only when every key present was parsed without an exception.
            return true;
        } catch (Exception exc) {

        }

        // Any exception from a getter or a nested initFromJson lands here, and the fields set
        // before the failure stay set.
        return false;
    }

    /**
     * Looks up the row by the propertyId argument, not by this.propertyId. The fields are then
     * filled from the stored JSON, so this.propertyId changes only if that JSON contains
     * PropertyID.
     */
    public boolean initFromDatabase(int propertyId, Context context, TheApplication theApp) {
        // make sure we have the objects we need
        if (context == null)
            return false;

        // make the query for the record
        SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
        // Locale.US keeps %d in ASCII digits whatever the device locale, so the SQL stays valid.
        String query = String.format(Locale.US,
                "SELECT Data FROM Property WHERE EgoID = %d",
                propertyId
        );
        // Each early return closes the connection first, because the SQLiteCommand opened here is
        // owned by this method.
        if (!sql.executeQuery(query)) {
            sql.closeConnection();
            return false;
        }
        // No matching row means nothing to load, so false is returned.
        if (!sql.hasRecords()) {
            sql.closeConnection();
            return false;
        }

        // get the object data from the record
        boolean result = false;
        try {
            // Column 0 is the Data column selected above; a malformed JSON string throws and
            // leaves result false.
            JSONObject jsonObject = new JSONObject(sql.getValueAsString(0));
            result = initFromJson(jsonObject, theApp);
        } catch (Exception exc) {

        } finally {
            // The connection is closed on both the success and the failure path.
            sql.closeConnection();
        }

        return result;
    }

    /**
     * Same content as getAsJsonObject as a string, including that method's side effect on
     * conservation.
     */
    public String getAsJson() {
        return getAsJsonObject().toString();
    }

    /**
     * Always returns a JSON array text; a null or empty medias list gives "[]". Unlike
     * getAsJsonObject, this carries only the media list.
     */
    public String getMediasAsJson() {
        JSONArray jsonMedias = new JSONArray();

        if (this.medias != null) {
            for (Media media : medias) {
                jsonMedias.put(media.getAsJsonObject());
            }
        }

        return jsonMedias.toString();
    }

    /**
     * Same as getMediasAsJson but for mediasToDelete; a null list gives "[]".
     */
    public String getMediasToDeleteAsJson() {
        JSONArray jsonMedias = new JSONArray();

        if (this.mediasToDelete != null) {
            for (Media media : mediasToDelete) {
                jsonMedias.put(media.getAsJsonObject());
            }
        }

        return jsonMedias.toString();
    }

    /**
     * Builds the JSON that initFromJson reads, skipping fields still at their unset marker. This
     * method is not read-only: a null conservation is replaced with a new Conservation whose id is
     * 0. Some keys are always written regardless of value: Conservation, Fraction, the three
     * areas, EnergyClass and EnergyCertNumber.
     */
    public JSONObject getAsJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            // A zero id is left out, so the JSON of a property without an id carries no
            // PropertyID.
            if (this.propertyId != 0)
                jsonObject.put(kPropertyId, this.propertyId);

            if (this.location != null)
                jsonObject.put(kPropertyLocation, this.location.getAsJsonObject());

            if (this.application != null)
                jsonObject.put(kPropertyApplication, this.application.getAsJsonObject());

            if (this.condition != null)
                jsonObject.put(kPropertyCondition, this.condition.getAsJsonObject());

            if (this.propertyType != null)
                jsonObject.put(kPropertyPropertyType, this.propertyType.getAsJsonObject());

            if (this.availability != null)
                jsonObject.put(kPropertyAvailability, this.availability.getAsJsonObject());

            if (this.description != null)
                jsonObject.put(kPropertyDescription, this.description.getAsJsonArray());

            // Reference is written only when non-empty, whereas fraction is always written further
            // down, even as "".
            if (!this.reference.isEmpty())
                jsonObject.put(kPropertyReference, this.reference);

            if (this.constructionStartDate != null)
                jsonObject.put(kPropertyConstStartDate, Utils.getDateAsISOString(this.constructionStartDate));

            if (this.constructionEndDate != null)
                jsonObject.put(kPropertyConstEndDate, Utils.getDateAsISOString(this.constructionEndDate));

            if (this.creationDate != null)
                jsonObject.put(kPropertyCreationDate, Utils.getDateAsISOString(this.creationDate));

            if (this.updateDate != null)
                jsonObject.put(kPropertyUpdateDate, Utils.getDateAsISOString(this.updateDate));

            // Each count is omitted while still -1, matching the defaults; initFromJson then
            // leaves the field at -1 on reload.
            if (this.bedrooms != -1)
                jsonObject.put(kPropertyBedrooms, this.bedrooms);

            if (this.interiorBedrooms != -1)
                jsonObject.put(kPropertyInteriorBedrooms, this.interiorBedrooms);

            if (this.bathrooms != -1)
                jsonObject.put(kPropertyBathrooms, this.bathrooms);

            if (this.halfBathrooms != -1)
                jsonObject.put(kPropertyHalfBathrooms, this.halfBathrooms);

            if (this.floor != -1)
                jsonObject.put(kPropertyFloor, this.floor);

            if (this.floors != -1)
                jsonObject.put(kPropertyFloors, this.floors);

            if (this.maxOccupancy != -1)
                jsonObject.put(kPropertyMaxOccupancy, this.maxOccupancy);

            if (this.businesses != null) {
                JSONArray jsonBusinesses = new JSONArray();
                for (Business business : this.businesses) {
                    jsonBusinesses.put(business.getAsJsonObject());
                }
                jsonObject.put(kPropertyBusinesses, jsonBusinesses);
            }

            if (this.medias != null) {
                JSONArray jsonMedias = new JSONArray();
                for (Media media : this.medias) {
                    jsonMedias.put(media.getAsJsonObject());
                }
                jsonObject.put(kPropertyMedias, jsonMedias);
            }

            if (this.features != null) {
                JSONArray jsonFeatures = new JSONArray();
                for (Feature feature : this.features) {
                    jsonFeatures.put(feature.getAsJsonObject());
                }
                jsonObject.put(kPropertyFeatures, jsonFeatures);
            }

            if (this.labels != null) {
                JSONArray jsonLabels = new JSONArray();
                for (Label label : this.labels) {
                    jsonLabels.put(label.getAsJsonObject());
                }
                jsonObject.put(kPropertyLabels, jsonLabels);
            }

            if (this.portals != null) {
                JSONArray jsonPortals = new JSONArray();
                for (Portal portal : this.portals) {
                    jsonPortals.put(portal.getAsJsonObject());
                }
                jsonObject.put(kPropertyPortals, jsonPortals);
            }

            // Unlike the other lists, an empty mediasToDelete is omitted entirely, so the key
            // appears only when at least one media is pending deletion.
            if ((this.mediasToDelete != null) && (mediasToDelete.size() > 0)) {
                JSONArray jsonMedias = new JSONArray();
                for (Media media : this.mediasToDelete) {
                    jsonMedias.put(media.getAsJsonObject());
                }
                jsonObject.put(kPropertyMediasToDelete, jsonMedias);
            }

            if (this.broker != null)
                jsonObject.put(kPropertyBroker, this.broker.getAsJsonObject());

            if (this.informer != null)
                jsonObject.put(kPropertyInformer, this.informer.getAsJsonObject());

            if (this.owner != null)
                jsonObject.put(kPropertyOwner, this.owner.getAsJsonObject());

            if (this.salesman != null)
                jsonObject.put(kPropertySalesman, this.salesman.getAsJsonObject());

            if (this.securityUserIds != null) {
                JSONArray jsonSecUsers = new JSONArray();
                for (int userId : this.securityUserIds) {
                    jsonSecUsers.put(userId);
                }
                jsonObject.put(kPropertySecurityUserIds, jsonSecUsers);
            }

            // sections which are always sent, even when empty
            if (this.conservation == null) {
                this.conservation = new Conservation();
                this.conservation.conservationId = 0;
            }
            jsonObject.put(kPropertyConservation, this.conservation.getAsJsonObject());

            // Written unconditionally: empty fraction, zero areas and an energy class of -1 all
            // appear in the output.
            jsonObject.put(kPropertyFraction, this.fraction);
            jsonObject.put(kPropertyTotalArea, this.totalArea);
            jsonObject.put(kPropertyPlotArea, this.plotArea);
            jsonObject.put(kPropertyUsefulArea, this.usefulArea);

            // The certificate date is optional, but the class and number that follow are always
            // written.
            if (this.energyCertDate != null)
                jsonObject.put(kPropertyEnergyCertDate, Utils.getDateAsISOString(this.energyCertDate));
            jsonObject.put(kPropertyEnergyClass, this.energyClass);
            jsonObject.put(kPropertyEnergyCertNumber, this.energyCertNumber);

        } catch (Exception exc) {

        }

        // If any put or nested getAsJsonObject throws, the remaining keys are skipped and the
        // partly built object is still returned.
        return jsonObject;
    }

    /**
     * Returns "" for a negative bedroom count. Otherwise it appends "+interior" only when
     * interiorBedrooms is positive: bedrooms 3 with interiorBedrooms 1 gives "3+1", and bedrooms 2
     * with interiorBedrooms 0 or -1 gives "2".
     */
    public String getBedroomsAsString() {
        if (this.bedrooms < 0)
            return "";

        String bedrooms = String.format(Locale.US, "%d", this.bedrooms);
        if (this.interiorBedrooms > 0)
            bedrooms = bedrooms.concat(String.format(Locale.US, "+%d", this.interiorBedrooms));
        return bedrooms;
    }

    // helpers
    public int getIdFromJSON(JSONObject jsonObject) {
        // Reads only PropertyID from the given object and ignores this instance's fields. It
        // returns 0 for a null object, a missing or null key, or a value that getInt rejects.
        if (jsonObject == null)
            return 0;

        int propertyId = 0;
        try {
            if (!jsonObject.isNull(kPropertyId))
                propertyId = jsonObject.getInt(kPropertyId);
        } catch (Exception exc) {

        }

        return propertyId;
    }

    /**
     * No duplicate check: the same media id can be added twice, unlike addLabel and addPortal.
     */
    public void addMedia(Media newMedia) {
        if (this.medias == null)
            this.medias = new ArrayList<>();
        this.medias.add(newMedia);
    }

    public void addMediaToDelete(Media newMedia) {
        if (this.mediasToDelete == null)
            this.mediasToDelete = new ArrayList<>();
        this.mediasToDelete.add(newMedia);
    }

    public void addBusiness(Business newBusiness) {
        // if we already have a business of the same type, add the current prices to the existing business
        if (this.businesses == null)
            this.businesses = new ArrayList<>();

        // if we already have a business entry in the list of the same type as the business we're trying to add...
        boolean exists = false;
        for (Business business : this.businesses) {
            // Matching is by businessId. For example, if an existing business with id 2 holds one
            // price and a new business with id 2 brings two, the existing entry gains both prices
            // through addPrice and newBusiness itself is not stored. A new business with null
            // prices and an existing id changes nothing.
            if (business.businessId == newBusiness.businessId) {
                exists = true;

                // if the new business has prices...
                if (newBusiness.prices != null) {
                    // add them to the existing business
                    for (Price price : newBusiness.prices) {
                        business.addPrice(price);
                    }
                }

                // we modified an existing business, we're done
                break;
            }
        }

        // if we didn't exist yet...
        if (!exists)
            this.businesses.add(newBusiness);
    }

    /**
     * Only the first media with the given id is removed. It is moved to mediasToDelete rather than
     * discarded, so its local file is still cleaned up by deleteAllMediaFiles and it still appears
     * in the serialized JSON.
     */
    public void deleteMedia(int mediaId) {
        if (this.medias == null)
            return;

        // the removed media is added to the delete list
        for (int i = 0; i < this.medias.size(); i++) {
            if (medias.get(i).mediaId == mediaId) {
                // The media is queued before remove(i), because after removal get(i) would return
                // the next element.
                this.addMediaToDelete(medias.get(i));
                this.medias.remove(i);

                // once we delete a media we can exit the function
                break;
            }
        }
    }

    /**
     * Removes only the first business with that id and keeps no record of it, unlike deleteMedia.
     */
    public void deleteBusiness(int businessId) {
        if (this.businesses == null)
            return;

        for (int i = 0; i < this.businesses.size(); i++) {
            if (this.businesses.get(i).businessId == businessId) {
                this.businesses.remove(i);

                // once we delete a business we can exit
                break;
            }
        }
    }

    /**
     * Creates the MLSString on first use and then sets the text for one language code through
     * setValue.
     */
    public void addDescription(String description, String isoCode) {
        if (this.description == null)
            this.description = new MLSString();

        this.description.setValue(description, isoCode);
    }

    /**
     * Keeps at most one feature per metaFeatureId: an older entry with the same metaFeatureId is
     * removed and the new one is appended, so a replaced feature moves to the end of the list.
     */
    public void addFeature(Feature newFeature) {
        if (this.features == null)
            this.features = new ArrayList<>();

        // we only allow one entry per feature type
        for (int i = 0; i < this.features.size(); i++) {
            if (this.features.get(i).metaFeatureId == newFeature.metaFeatureId) {
                this.features.remove(i);
                break;
            }
        }

        this.features.add(newFeature);
    }

    /**
     * Matches on featureId, while addFeature matches on metaFeatureId, so the two methods identify
     * features differently.
     */
    public void deleteFeature(int featureId) {
        if (this.features == null)
            return;

        for (int i = 0; i < this.features.size(); i++) {
            if (this.features.get(i).featureId == featureId) {
                this.features.remove(i);

                // once we delete a feature we can exit the function
                break;
            }
        }
    }

    /**
     * A label whose id is already present is ignored, so the first instance added is kept, not the
     * newer one.
     */
    public void addLabel(Label newLabel) {
        if (this.labels == null)
            this.labels = new ArrayList<>();

        for (Label label : this.labels) {
            if (label.labelId == newLabel.labelId)
                return;
        }

        this.labels.add(newLabel);
    }

    /**
     * Same rule as addLabel: a repeated portalId leaves the existing portal in place.
     */
    public void addPortal(Portal newPortal) {
        if (this.portals == null)
            this.portals = new ArrayList<>();

        for (Portal portal : this.portals) {
            if (portal.portalId == newPortal.portalId)
                return;
        }

        this.portals.add(newPortal);
    }

    /**
     * Removes only the first label with that id.
     */
    public void deleteLabel(int labelId) {
        if (this.labels == null)
            return;

        for (int i = 0; i < this.labels.size(); i++) {
            if (this.labels.get(i).labelId == labelId) {
                this.labels.remove(i);

                // once we delete a label we can exit the function
                break;
            }
        }
    }

    /**
     * Removes only the first portal with that id.
     */
    public void deletePortal(int portalId) {
        if (this.portals == null)
            return;

        for (int i = 0; i < this.portals.size(); i++) {
            if (this.portals.get(i).portalId == portalId) {
                this.portals.remove(i);

                // once we delete a portal we can exit the function
                break;
            }
        }
    }

    /**
     * Writes this property as a new row, replacing any row with the same EgoID. The stored row
     * holds getAsJson output and is flagged changed and not uploaded, which is what
     * getPropertiesToSync later selects. Returns false for a null context or app, a missing
     * database, or any failure while inserting or ending the transaction.
     */
    public boolean createInDatabase(Context context, TheApplication theApp) {
        if ((context == null) || (theApp == null))
            return false;

        // if we already exist in the DB, delete the current record
        SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
        String query = String.format(Locale.US,
                "SELECT EgoID FROM Property WHERE EgoID = %d",
                this.propertyId
        );
        boolean exists = false;
        // A failed existence query leaves exists false, so no delete is attempted and the insert
        // goes ahead.
        if (sql.executeQuery(query)) {
            if (sql.hasRecords()) {
                // Only the row is replaced: the local media files the property still points to are
                // kept. The delete runs inside the transaction below, so a failed insert rolls it
                // back.
                exists = true;
            }
        }

        // execute the insert query
        boolean result = true;
        SQLiteDatabase db = sql.getDatabase();
        // The connection is closed before returning, as on every other path.
        if (db == null) {
            sql.closeConnection();
            return false;
        }
        SQLiteStatement insertStmt = null;
        try {
            db.beginTransaction();
            if (exists)
                db.delete("Property", "EgoID = ?", new String[]{String.valueOf(this.propertyId)});
            // Bound parameters keep the JSON text out of the SQL string, so quotes inside the data
            // cannot break the statement.
            String insertQuery = "INSERT INTO Property (EgoID, ApplicationID, CreatedDate, Data, IsChanged, IsUploaded) VALUES (?, ?, ?, ?, ?, ?)";
            insertStmt = db.compileStatement(insertQuery);
            // CreatedDate is stored as epoch milliseconds of the insert time; getPropertiesToSync
            // orders by it, newest first.
            Date tmpDate = new Date();
            insertStmt.bindLong(1, this.propertyId);
            // Requires theApp.login and its application to be non-null. A null there throws inside
            // the try, result becomes false and the transaction is not marked successful, so the
            // delete above is rolled back too.
            insertStmt.bindLong(2, theApp.login.application.applicationId);
            insertStmt.bindLong(3, tmpDate.getTime());
            // getAsJson may set conservation on this object as a side effect; see getAsJsonObject.
            insertStmt.bindString(4, this.getAsJson());
            // IsChanged = 1 and IsUploaded = 0 mark the row as pending upload for
            // getPropertiesToSync.
            insertStmt.bindLong(5, 1);
            insertStmt.bindLong(6, 0);
            insertStmt.executeInsert();
            // Reached only if every bind and the insert succeeded; without this call
            // endTransaction rolls back both the delete and the insert.
            db.setTransactionSuccessful();
        } catch (Exception exc) {
            result = false;
        } finally {
            // The compiled statement is released whether or not the insert succeeded.
            if (insertStmt != null)
                insertStmt.close();
        }
        try {
            // Commits or rolls back depending on whether setTransactionSuccessful was reached, and
            // then the connection is closed.
            db.endTransaction();
            sql.closeConnection();
        } catch (Exception exc) {
            result = false;
        }

        // return the result
        return result;
    }

    /**
     * Checks only whether a row with this propertyId exists; the Data value is selected but not
     * read. A failed query is reported as false, the same as a missing row.
     */
    public boolean existsInDatabase(Context context) {
        if (context == null)
            return false;

        boolean result = false;
        SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
        String query = String.format(Locale.US,
                "SELECT Data FROM Property WHERE EgoID = %d",
                this.propertyId
        );
        if (sql.executeQuery(query)) {
            if (sql.hasRecords()) {
                result = true;
            }
        }
        sql.closeConnection();

        return result;
    }

    /**
     * Local media files in both medias and mediasToDelete are removed first. They are removed even
     * when the null-context check below returns false, and whatever the outcome of the SQL delete.
     */
    public boolean deleteFromDatabase(Context context)
    {
        // delete photo files
        this.deleteAllMediaFiles();

        // perform the delete
        if (context == null)
            return false;

        boolean result = false;
        SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
        String query = String.format(Locale.US,
                "DELETE FROM Property WHERE EgoID = %d",
                this.propertyId
        );
        // The result comes from executeSQL alone; no matched-row count is checked here.
        if (sql.executeSQL(query)) {
            result = true;
        }
        sql.closeConnection();

        return result;
    }

    /**
     * Calls deleteLocalFile on every entry of both lists, so media already moved by deleteMedia
     * are cleaned up as well.
     */
    public void deleteAllMediaFiles() {
        if (this.medias != null) {
            for (Media media : medias) {
                media.deleteLocalFile();
            }
        }
        if (this.mediasToDelete != null) {
            for (Media media : mediasToDelete) {
                media.deleteLocalFile();
            }
        }
    }

    /**
     * Returns null when the context, the app, its login or the login's application is missing. It
     * returns an empty list when no row matches or the query fails. Rows belong to the logged-in
     * application, must have IsChanged = 1 and IsUploaded = 0, and come out newest CreatedDate
     * first.
     */
    public static ArrayList<Property> getPropertiesToSync(Context context, TheApplication theApp) {
        if ((context == null) || (theApp == null) || (theApp.login == null) || (theApp.login.application == null))
            return null;

        ArrayList<Property> properties = new ArrayList<>();
        SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
        String query = String.format(Locale.US,
                "SELECT Data FROM Property WHERE ApplicationID = %d AND IsChanged = 1 AND IsUploaded = 0 ORDER BY CreatedDate DESC",
                theApp.login.application.applicationId
        );
        if (sql.executeQuery(query)) {
            // The loop runs while hasRecords reports a row, and column 0 holds the Data JSON of
            // that row.
            while (sql.hasRecords()) {
                try {
                    JSONObject jsonObject = new JSONObject(sql.getValueAsString(0));
                    Property property = new Property();
                    // The property is added whatever initFromJson returns, so a partly parsed
                    // record still appears in the list. Only text that fails to parse as JSON
                    // skips the row.
                    property.initFromJson(jsonObject, theApp);
                    properties.add(property);
                } catch (Exception exc) {

                }
            }
        }
        sql.closeConnection();

        return properties;
    }

    /**
     * Counts media whose type is neither panoramic nor other. For example, five media of which one
     * is panoramic and one is of type other give 3. A null or empty list gives 0.
     */
    public int getMediaCount() {
        int mediaCount = 0;
        if ((this.medias == null) || (this.medias.size() <= 0))
            return mediaCount;
        for (Media media : this.medias) {
            if ((media.mediaTypeId == ImageType.imageTypePanoramic.getValue()) || (media.mediaTypeId == ImageType.imageTypeOther.getValue()))
                continue;
            mediaCount += 1;
        }

        return mediaCount;
    }

    /**
     * Flattens businesses into one entry per price, each holding a fresh copy of that price. For
     * example, a business with two prices becomes two entries with one price each, and a business
     * with no prices becomes one entry with an empty price list. The result is a new list, so
     * changing it does not touch this.businesses.
     */
    public ArrayList<Business> buildDisplayBusinesses() {
        // we separate the businesses in a single record per price
        ArrayList<Business> dispBusinesses = new ArrayList<>();
        if (this.businesses != null) {
            for (Business business : this.businesses) {
                if ((business.prices == null) || (business.prices.size() <= 0)) {
                    Business dispBusiness = new Business();
                    dispBusiness.businessId = business.businessId;
                    dispBusiness.name = business.name;
                    dispBusiness.prices = new ArrayList<>();
                    dispBusinesses.add(dispBusiness);
                } else {
                    for (Price price : business.prices) {
                        Business dispBusiness = new Business();
                        dispBusiness.businessId = business.businessId;
                        dispBusiness.name = business.name;

                        Price dispPrice = new Price();
                        dispPrice.priceId = price.priceId;
                        dispPrice.value = price.value;
                        dispPrice.isoCode = price.isoCode;
                        dispPrice.symbol = price.symbol;
                        dispPrice.name = price.name;

                        dispBusiness.prices = new ArrayList<>();
                        dispBusiness.prices.add(dispPrice);

                        dispBusinesses.add(dispBusiness);
                    }
                }
            }
        }

        return dispBusinesses;
    }

    public String getEnergyClassAsText(Context context) {
        String energyClass = "";

        if (context == null)
            return energyClass;

        // Each branch compares energyClass with one EnergyClass constant and loads the matching
        // string resource for the context's locale.
        if (this.energyClass == EnergyClass.energyClassA.getValue())
            energyClass = context.getResources().getString(R.string.STR_EnergyA);
        else if (this.energyClass == EnergyClass.energyClassAPlus.getValue())
            energyClass = context.getResources().getString(R.string.STR_EnergyAPlus);
        else if (this.energyClass == EnergyClass.energyClassB.getValue())
            energyClass = context.getResources().getString(R.string.STR_EnergyB);
        else if (this.energyClass == EnergyClass.energyClassBMinus.getValue())
            energyClass = context.getResources().getString(R.string.STR_EnergyBMinus);
        else if (this.energyClass == EnergyClass.energyClassC.getValue())
            energyClass = context.getResources().getString(R.string.STR_EnergyC);
        else if (this.energyClass == EnergyClass.energyClassD.getValue())
            energyClass = context.getResources().getString(R.string.STR_EnergyD);
        else if (this.energyClass == EnergyClass.energyClassE.getValue())
            energyClass = context.getResources().getString(R.string.STR_EnergyE);
        else if (this.energyClass == EnergyClass.energyClassExempt.getValue())
            energyClass = context.getResources().getString(R.string.STR_EnergyExempt);
        else if (this.energyClass == EnergyClass.energyClassF.getValue())
            energyClass = context.getResources().getString(R.string.STR_EnergyF);
        else if (this.energyClass == EnergyClass.energyClassG.getValue())
            energyClass = context.getResources().getString(R.string.STR_EnergyG);
        else if (this.energyClass == EnergyClass.energyClassInEval.getValue())
            energyClass = context.getResources().getString(R.string.STR_EnergyInEval);
        // no energy class assigned
        else if ((this.energyClass == EnergyClass.energyClassNone.getValue()) || (this.energyClass == EnergyClass.energyClassUnknown.getValue()))
            energyClass = context.getResources().getString(R.string.STR_EnergyNone);
        // Returns "" for a null context or for a value that matches none of the listed constants.
        return energyClass;
    }
}
