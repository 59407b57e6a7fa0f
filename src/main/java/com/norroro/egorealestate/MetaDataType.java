/*
 * Lists the metadata kinds MetaDataComparator can sort; each value picks the class that compare
 * casts to.
 */
package com.norroro.egorealestate;

public enum MetaDataType
{
	metadataEventType,
	metadataMasterPropertyType,
	metadataPropertyType,
	metadataAvailability,
	metadataCondition,
	metadataBusiness,
	metadataCurrency,
	metadataConservation,
	metadataFeatureClass,
	metadataFeature,
	metadataFeatureProperty,
	metadataPersonContactType,
	metadataPersonContactPlace
}
