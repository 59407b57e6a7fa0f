package com.norroro.egorealestate;

/**
 * Class used to store Constants.
 *
 */
public class Constants {
    /** Activity request code: see property in full image. */
    public static final int ACTIVITY_IMAGES_FULL = 0x00010053;
    /** Activity request code: see property full list of images. */
    public static final int ACTIVITY_IMAGES_DETAIL = 0x00010054;
    /** Activity request code: see property details of a location feature. */
    public static final int ACTIVITY_LOCATION_DETAIL = 0x00010055;
    /** Activity request code: see property details map. */
    public static final int ACTIVITY_MAP_DETAIL = 0x00010056;
    /** Activity request code: to show filter panel. */
    public static final int ACTIVITY_SEARCH_FILTER = 0x00010051;
    /** Activity request code: see property details. */
    public static final int ACTIVITY_PROPERTY_DETAIL = 0x00010052;
    /** Activity request code: see incoming event details. */
    public static final int ACTIVITY_EVENT_DETAIL = 0x00010059;
    /** Activity request code: see person details. */
    public static final int ACTIVITY_PERSON_DETAIL = 0x00010058;
    /** Activity request code: see business details. */
    public static final int ACTIVITY_BUSINESS_DETAIL = 0x00010057;
    /** Activity request code: see lead details (contact and property). */
    public static final int ACTIVITY_LEAD_DETAIL = 0x00010060;
    /** Activity request code: see opportunity details (contact and property). */
    public static final int ACTIVITY_OPPORTUNITY_DETAIL = 0x00010061;
    /** Activity request code: edit property. */
    public static final int ACTIVITY_PROPERTY_EDIT = 0x00010062;
    /** Activity request code: see map request. */
    public static final int ACTIVITY_MAP_REQUEST = 0x00010064;
    /** Activity request code: see map edit. */
    public static final int ACTIVITY_MAP_EDIT = 0x00010063;
    /** Activity request code: edit images. */
    public static final int ACTIVITY_IMAGES_EDIT = 0x00010066;
    /** Activity request code: edit business. */
    public static final int ACTIVITY_BUSINESS_EDIT = 0x00010065;
    /** Activity request code: see recover password. */
    public static final int ACTIVITY_RECOVER_PASSWORD = 0x00010067;
    /** Activity request code: see Camera to take picture. */
    public static final int ACTIVITY_CAMERA = 0x00010068;
    /** Activity request code: see Gallery to choose picture. */
    public static final int ACTIVITY_GALLERY = 0x00010069;
    /** Activity Result code: data deleted. */
    public static final int INTENT_RESULT_DELETED = 0x00980910;
    /** Activity Result code: data saved. */
    public static final int INTENT_RESULT_SAVED = 0x00980911;
    /** Activity request code: edit image. */
    public static final int ACTIVITY_IMAGE_EDIT = 0x00010070;
    /** Activity request code: edit feature. */
    public static final int ACTIVITY_FEATURE_EDIT = 0x00010071;
    /** Activity request code: edit person. */
    public static final int ACTIVITY_PERSON_EDIT = 0x00010072;
    /** Activity request code: select company in new person edit. */
    public static final int ACTIVITY_SEARCH_COMPANY = 0x00010073;
    /** Activity request code: edit person contact. */
    public static final int ACTIVITY_PERSONCONTACT_EDIT = 0x00010074;
    /** Activity request code: see All availability Notes. */
    public static final int ACTIVITY_NOTE_LIST = 0x00010076;
    /** Activity request code: see Availability Note list. */
    public static final int ACTIVITY_TIMELINE_DETAIL = 0x00010075;
    /** Activity request code: see Note details. */
    public static final int ACTIVITY_NOTE_DETAIL = 0x00010077;
    /** Activity request code: edit Note. */
    public static final int ACTIVITY_NOTE_EDIT = 0x00010078;

    /** Color for Note timeline normal state. */
    public static final int COLOR_TIMELINE_NORMAL = 0xFFEAEAEA;
    /** Color for Note timeline selected state. */
    public static final int COLOR_TIMELINE_SELECTED = 0xFF999999;
    /** Color for Note timeline text normal state. */
    public static final int COLOR_TIMELINE_TEXT_NORMAL = 0xFF999999;
    /** Color for Note timeline text selected state. */
    public static final int COLOR_TIMELINE_TEXT_SELECTED = 0xFFFFFFFF;

    /** Intent extra key: property id. */
    public static final String kIntentExtraPropertyId = "IntentExtraPropertyId";
    /** Intent extra key: property object. */
    public static final String kIntentExtraProperty = "IntentExtraProperty";
    /** Intent extra key: event id. */
    public static final String kIntentExtraEventId = "IntentExtraEventId";
    /** Intent extra key: image urls list. */
    public static final String kIntentExtraImageUrls = "IntentExtraImageUrls";
    /** Intent extra key: location object. */
    public static final String kIntentExtraLocation = "IntentExtraLocation";
    /** Intent extra key: latitude. */
    public static final String kIntentExtraLatitude = "IntentExtraLatitude";
    /** Intent extra key: longitude. */
    public static final String kIntentExtraLongitude = "IntentExtraLongitude";
    /** Intent extra key: business id. */
    public static final String kIntentExtraBusinessId = "IntentExtraBusinessId";
    /** Intent extra key: business object. */
    public static final String kIntentExtraBusiness = "IntentExtraBusiness";
    /** Intent extra key: person id. */
    public static final String kIntentExtraPersonId = "IntentExtraPersonId";
    /** Intent extra key: person object. */
    public static final String kIntentExtraPerson = "IntentExtraPerson";
    /** Intent extra key: opportunity id. */
    public static final String kIntentExtraOpportunityId = "IntentExtraOpportunityId";
    /** Intent extra key: lead id. */
    public static final String kIntentExtraLeadId = "IntentExtraLeadId";
    /** Intent extra key: country id. */
    public static final String kIntentExtraCountryId = "IntentExtraCountryId";
    /** Intent extra key: media object. */
    public static final String kIntentExtraMedia = "IntentExtraMedia";
    /** Intent extra key: list of media objects. */
    public static final String kIntentExtraMedias = "IntentExtraMedias";
    /** Intent extra key: list of media objects to delete. */
    public static final String kIntentExtraMediasToDelete = "IntentExtraMediasToDelete";
    /** Intent extra key: property feature id. */
    public static final String kIntentExtraFeatureId = "IntentExtraFeatureId";
    /** Intent extra key: property feature object. */
    public static final String kIntentExtraFeature = "IntentExtraFeature";
    /** Intent extra key: flag to add from camera. */
    public static final String kIntentExtraAddFromCamera = "IntentExtraAddFromCamera";
    /** Intent extra key: flag to add from gallery. */
    public static final String kIntentExtraAddFromGallery = "IntentExtraAddFromGallery";
    /** Intent extra key: note id. */
    public static final String kIntentExtraNoteId = "IntentExtraNoteId";
    /** Intent extra key: note object. */
    public static final String kIntentExtraNote = "IntentExtraNote";
    /** Intent extra key: object type. */
    public static final String kIntentExtraObjectType = "IntentExtraObjectType";
    /** Intent extra key: object id (related object id). */
    public static final String kIntentExtraObjectId = "IntentExtraObjectId";
    /** Intent extra key: Note object id. */
    public static final String kIntentExtraNoteObjectId = "IntentExtraNoteObjectId";
    /** Intent extra key: Note object type. */
    public static final String kIntentExtraNoteObjectType = "IntentExtraNoteObjectType";
    /** Intent extra key: Notes type. */
    public static final String kIntentExtraNotesType = "IntentExtraNotesType";
    /** Intent extra key: flag to create a new Note. */
    public static final String kIntentExtraNoteIsCreateNew = "IntentExtraNoteIsCreateNew";
    /** Intent extra key: flag to show menu on note detail. */
    public static final String kIntentExtraNoteCanShowMenu = "IntentExtraNoteCanShowMenu";
    /** Intent extra key: master property type id for the new property. */
    public static final String kIntentExtraMasterPropertyTypeId = "IntentExtraMasterPropertyTypeId";
    /** Intent extra key: flag for an imported person. */
    public static final String kIntentExtraPersonIsImport = "IntentExtraPersonIsImport";
    /** Intent extra key: person contact id. */
    public static final String kIntentExtraPersonContactId = "IntentExtraPersonContactId";
    /** Intent extra key: person contact type. */
    public static final String kIntentExtraPersonContactType = "IntentExtraPersonContactType";
    /** Intent extra key: person contact object. */
    public static final String kIntentExtraPersonContact = "IntentExtraPersonContact";
    /** Intent extra key: flag for a new company. */
    public static final String kIntentExtraPersonIsNewCompany = "IntentExtraPersonIsNewCompany";
    /** Intent extra key: selected item Note timeline id. */
    public static final String kIntentExtraTimelineCurrentId = "IntentExtraTimelineCurrentId";
    /** Intent extra key: list of Note timeline items. */
    public static final String kIntentExtraTimelines = "IntentExtraTimelines";
    /** Intent extra key: selected media id. */
    public static final String kIntentExtraSelectedMediaId = "IntentExtraSelectedMediaId";

    /** Saved instance: Note object id. */
    public static final String kSavedInstanceNoteObjectId = "SavedInstanceNoteObjectId";
    /** Saved instance: Note object type. */
    public static final String kSavedInstanceNoteObjectType = "SavedInstanceNoteObjectType";
    /** Saved instance: Note object. */
    public static final String kSavedInstanceNoteJson = "SavedInstanceNoteJson";
    /** Saved instance: has changes flag. */
    public static final String kSavedInstanceHasChanges = "SavedInstanceHasChanges";
    /** Saved instance: Note id. */
    public static final String kSavedInstanceNoteId = "SavedInstanceNoteId";
    /** Saved instance: property id. */
    public static final String kSavedInstancePropertyId = "SavedInstancePropertyId";
    /** Saved instance: property object. */
    public static final String kSavedInstancePropertyJson = "SavedInstancePropertyJson";
    /** Saved instance: person id. */
    public static final String kSavedInstancePersonId = "SavedInstancePersonId";
    /** Saved instance: person object. */
    public static final String kSavedInstancePersonJson = "SavedInstancePersonJson";
    /** Saved instance: media object. */
    public static final String kSavedInstanceMediaJson = "SavedInstanceMediaJson";
    /** Saved instance: media object list. */
    public static final String kSavedInstanceMediasJson = "SavedInstanceMediasJson";
    /** Saved instance: media to delete object list. */
    public static final String kSavedInstanceMediasToDelJson = "SavedInstanceMediasToDelJson";
    /** Saved instance: fragment name. */
    public static final String kSavedInstanceFragment = "SavedInstanceFragment";
    /** Saved instance: master property type id. */
    public static final String kSavedInstanceMasterPropertyTypeId = "SavedInstanceMasterPropertyTypeId";
    /** Saved instance: flag if imported new. */
    public static final String kSavedInstanceIsImport = "SavedInstanceIsImport";
    /** Saved instance: flag for new company. */
    public static final String kSavedInstanceIsNewCompany = "SavedInstanceIsNewCompany";

    /** ListView load more item id. */
    public static final int LOAD_MORE_ID = 0xF6666667;
    /** Inner app folder name. */
    public static final String kFolderMedia = "EgoMedia";

    /** Max width for the images. */
    public static final int IMG_MAX_W = 3000;
    /** Max height for the images. */
    public static final int IMG_MAX_H = 3000;

    /** Name of FragmentLogin. */
    public static final String kFragmentLogin = "FragmentLogin";
    /** Name of FragmentLoginApplication. */
    public static final String kFragmentLoginApplication = "FragmentLoginApplication";
    /** Name of FragmentProperties. */
    public static final String kFragmentProperties = "FragmentProperties";
    /** Name of FragmentEvents. */
    public static final String kFragmentEvents = "FragmentEvents";
    /** Name of FragmentLeads. */
    public static final String kFragmentLeads = "FragmentLeads";
    /** Name of FragmentOpportunities. */
    public static final String kFragmentOpportunities = "FragmentOpportunities";
    /** Name of FragmentPersons. */
    public static final String kFragmentPersons = "FragmentPersons";
    /** Name of FragmentOptions. */
    public static final String kFragmentOptions = "FragmentOptions";

    /** Background color for won opportunity item. */
    public static final int COLOR_OPP_BACK_WON = 0xFF7FB113;
    /** Background color for lost opportunity item. */
    public static final int COLOR_OPP_BACK_LOST = 0xFFFF3300;
    /** Font color for calendar events not overdue. */
    public static final int COLOR_EVENT_OK = 0xFF009000;
    /** Font color for calendar events overdue. */
    public static final int COLOR_EVENT_DUE = 0xFFEB2F00;
    /** Color for given availability. */
    public static final int COLOR_AVAILABILITY_AVAILABLE = 0xFF7FB113;
    /** Color for given availability. */
    public static final int COLOR_AVAILABILITY_SOLD = 0xFFFF2500;
    /** Color for given availability. */
    public static final int COLOR_AVAILABILITY_RESERVED = 0xFFE2B51A;
    /** Color for given availability. */
    public static final int COLOR_AVAILABILITY_PROSPECT = 0xFFE2B51A;
    /** Color for given availability. */
    public static final int COLOR_AVAILABILITY_REMOVED = 0xFFE2B51A;
    /** Color for given availability. */
    public static final int COLOR_AVAILABILITY_RENTED = 0xFFE2B51A;
    /** Color for given availability. */
    public static final int COLOR_AVAILABILITY_OTHER = 0xFF000000;

}
