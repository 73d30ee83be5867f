/*
 * Reads attribute values from a TypedArray only after hasAttribute confirms that the parser's
 * current tag sets the attribute in the Android namespace. When the attribute is absent, each
 * reader returns its fallback: 0, null, the given default, or a ComplexColor holding color 0.
 * readComplexColor looks at the raw TypedValue to tell an inline color from a resource reference,
 * and inflates a reference through ComplexColor.inflate. obtainAttributes produces the TypedArray
 * the readers take, styled through the theme when one is given.
 */
package app.styles;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

public final class AttributeReader {
   public static ComplexColor readComplexColor(TypedArray a, XmlPullParser parser, Resources.Theme theme, String attrName, int resId) {
      if (hasAttribute(parser, attrName)) {
         TypedValue value = new TypedValue();
         // getValue fills in the raw value without resolving it to a color, so the type check
         // below can still tell an inline color from a reference.
         a.getValue(resId, value);
         // Plain color values (TYPE_FIRST_COLOR_INT..TYPE_LAST_COLOR_INT) need no inflation
         if (value.type >= 28 && value.type <= 31) {
            int color = value.data;
            return new ComplexColor(null, null, color);
         } else {
            Resources res = a.getResources();
            // A missing reference gives id 0, which still goes to inflate; any exception there is
            // logged and falls through to the empty result.
            int id = a.getResourceId(resId, 0);

            ComplexColor complexColor;
            try {
               complexColor = ComplexColor.inflate(res, id, theme);
            } catch (Exception e) {
               Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", e);
               complexColor = null;
            }

            if (complexColor != null) {
               return complexColor;
            }
         }
      }

      // Reached when the attribute is absent, or when inflation threw or returned null; 0 is the
      // fallback color.
      return new ComplexColor(null, null, 0);
   }

   public static int readColor(TypedArray a, XmlPullParser parser, String attrName, int resId) {
      return !hasAttribute(parser, attrName) ? 0 : a.getColor(resId, 0);
   }

   public static float readFloat(TypedArray a, XmlPullParser parser, String attrName, int resId, float defaultValue) {
      return !hasAttribute(parser, attrName) ? defaultValue : a.getFloat(resId, defaultValue);
   }

   public static int readInt(TypedArray a, XmlPullParser parser, String attrName, int resId, int defaultValue) {
      return !hasAttribute(parser, attrName) ? defaultValue : a.getInt(resId, defaultValue);
   }

   public static String readString(TypedArray a, XmlPullParser parser, String attrName, int resId) {
      return !hasAttribute(parser, attrName) ? null : a.getString(resId);
   }

   public static boolean hasAttribute(XmlPullParser parser, String attrName) {
      return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null;
   }

   public static TypedArray obtainAttributes(Resources res, Resources.Theme theme, AttributeSet set, int[] attrs) {
      // With a null theme, values resolve against plain Resources, so theme attributes in the set
      // are not applied.
      return theme == null ? res.obtainAttributes(set, attrs) : theme.obtainStyledAttributes(set, attrs, 0, 0);
   }
}
