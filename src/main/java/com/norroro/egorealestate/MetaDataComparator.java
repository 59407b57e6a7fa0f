/*
 * Sorts metadata objects alphabetically by display name, one MetaDataType kind per comparator. The
 * constructor fixes the kind, and compare casts both arguments to the matching class. It reads
 * each object's name, resolved through the Context for every kind except currency, whose
 * Price.name is a plain String. It then strips accents and compares case-insensitively. Passing an
 * object of a different class than the configured kind makes the cast throw ClassCastException.
 */
package com.norroro.egorealestate;

import android.content.Context;

import com.norroro.egorealestate.classes.Availability;
import com.norroro.egorealestate.classes.Business;
import com.norroro.egorealestate.classes.Condition;
import com.norroro.egorealestate.classes.Conservation;
import com.norroro.egorealestate.classes.EventType;
import com.norroro.egorealestate.classes.Feature;
import com.norroro.egorealestate.classes.FeatureClass;
import com.norroro.egorealestate.classes.FeatureProperty;
import com.norroro.egorealestate.classes.MasterPropertyType;
import com.norroro.egorealestate.classes.PersonContactPlace;
import com.norroro.egorealestate.classes.PersonContactType;
import com.norroro.egorealestate.classes.Price;
import com.norroro.egorealestate.classes.PropertyType;

import java.text.Normalizer;
import java.util.Comparator;

public class MetaDataComparator implements Comparator<Object> {

	/**
	 * Decides which cast and which name lookup compare uses, so every object sorted by one
	 * comparator must be of that class.
	 */
	private MetaDataType _metaDataType;
	/**
	 * Used by value(_context) to resolve localized names; when it is null, compare returns 0 for
	 * every pair.
	 */
	private Context _context = null;
	
	public MetaDataComparator(MetaDataType metaDataType, Context context) {
		_metaDataType = metaDataType;
		_context = context;
	}
	
	@Override
	public int compare(Object lhs, Object rhs) {
		
		int retVal = 0;
		
		// A null context or a null argument skips all work and returns 0, treating that pair as
		// equal.
		if (_context != null && lhs != null && rhs != null) {
			// An object whose name is null keeps the empty string, so it sorts before any named
			// object.
			String lhsString = "";
			String rhsString = "";
			
			// set the strings for compare, based on the type of object we passed in
			switch (_metaDataType)
			{
			// Each of the 13 MetaDataType values has its own case here.
			case metadataAvailability:
				if (((Availability)lhs).name!=null)
					lhsString = ((Availability)lhs).name.value(_context);
				if (((Availability)rhs).name!=null)
					rhsString = ((Availability)rhs).name.value(_context);
				break;
			case metadataBusiness:
				if (((Business)lhs).name!=null)
					lhsString = ((Business)lhs).name.value(_context);
				if (((Business)rhs).name!=null)
					rhsString = ((Business)rhs).name.value(_context);
				break;
			case metadataCondition:
				if (((Condition)lhs).name!=null)
					lhsString = ((Condition)lhs).name.value(_context);
				if (((Condition)rhs).name!=null)
					rhsString = ((Condition)rhs).name.value(_context);
				break;
			case metadataConservation:
				if (((Conservation)lhs).name!=null)
					lhsString = ((Conservation)lhs).name.value(_context);
				if (((Conservation)rhs).name!=null)
					rhsString = ((Conservation)rhs).name.value(_context);
				break;
			// Price.name is read directly as a String without the Context; it may be null, which
			// the check below handles.
			case metadataCurrency:
				lhsString = ((Price)lhs).name;
				rhsString = ((Price)rhs).name;
				break;
			case metadataEventType:
				if (((EventType)lhs).name!=null)
					lhsString = ((EventType)lhs).name.value(_context);
				if (((EventType)rhs).name!=null)
					rhsString = ((EventType)rhs).name.value(_context);
				break;
			case metadataFeature:
				if (((Feature)lhs).name!=null)
					lhsString = ((Feature)lhs).name.value(_context);
				if (((Feature)rhs).name!=null)
					rhsString = ((Feature)rhs).name.value(_context);
				break;
			case metadataFeatureClass:
				if (((FeatureClass)lhs).name!=null)
					lhsString = ((FeatureClass)lhs).name.value(_context);
				if (((FeatureClass)rhs).name!=null)
					rhsString = ((FeatureClass)rhs).name.value(_context);
				break;
			case metadataFeatureProperty:
				if (((FeatureProperty)lhs).name!=null)
					lhsString = ((FeatureProperty)lhs).name.value(_context);
				if (((FeatureProperty)rhs).name!=null)
					rhsString = ((FeatureProperty)rhs).name.value(_context);
				break;
			case metadataMasterPropertyType:
				if (((MasterPropertyType)lhs).name!=null)
					lhsString = ((MasterPropertyType)lhs).name.value(_context);
				if (((MasterPropertyType)rhs).name!=null)
					rhsString = ((MasterPropertyType)rhs).name.value(_context);
				break;
			case metadataPersonContactPlace:
				if (((PersonContactPlace)lhs).name!=null)
					lhsString = ((PersonContactPlace)lhs).name.value(_context);
				if (((PersonContactPlace)rhs).name!=null)
					rhsString = ((PersonContactPlace)rhs).name.value(_context);
				break;
			case metadataPersonContactType:
				if (((PersonContactType)lhs).name!=null)
					lhsString = ((PersonContactType)lhs).name.value(_context);
				if (((PersonContactType)rhs).name!=null)
					rhsString = ((PersonContactType)rhs).name.value(_context);
				break;
			case metadataPropertyType:
				if (((PropertyType)lhs).name!=null)
					lhsString = ((PropertyType)lhs).name.value(_context);
				if (((PropertyType)rhs).name!=null)
					rhsString = ((PropertyType)rhs).name.value(_context);
				break;
			}
			
			// If either string is null the pair falls through to return 0.
			if (lhsString!=null && rhsString!=null) {
				// strip accented characters so we can properly compare-- "Árbol" should come before "Zoo"
				String lhsStringProcessed = Normalizer.normalize(lhsString, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
				String rhsStringProcessed = Normalizer.normalize(rhsString, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
				
				// perform compare
				return lhsStringProcessed.compareToIgnoreCase(rhsStringProcessed);
			}
		}
		
		// Reached only when the context, an argument or a resolved name was null; the result stays
		// 0.
		return retVal;
	}

}
