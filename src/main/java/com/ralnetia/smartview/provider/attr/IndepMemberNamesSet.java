/*
 * Keeps an ordered list of member-name ranges, each bounded by a start tuple and an end tuple of
 * equal length. addRange compares each new range with the first one stored, so every later range
 * must match its start and end tuple lengths. getCountOfIndepDimensions reads that length from the
 * first range and gives 0 when the list is empty.
 */
package com.ralnetia.smartview.provider.attr;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.EssGlobalStrings;

import java.util.ArrayList;

public class IndepMemberNamesSet implements IndepMembersSet {

   private ArrayList indMbrNameRanges;

   public void addRange( Range range ) throws EssException {
      // The first range is stored unchecked and becomes the reference for every later one.
      if ( indMbrNameRanges.size() > 0 ) {
         verifySameTupleCountAcrossRanges(range);
      }
      indMbrNameRanges.add( range );
   }

   public Range[] getRanges() {
      return (Range[])indMbrNameRanges.toArray( new Range[0] );
   }
   
   public int getCountOfRanges() {
     return indMbrNameRanges.size();
   }

   public int getCountOfIndepDimensions() {
     
     if ( indMbrNameRanges.size() <= 0)
       return 0;

     Range range1 = (Range) indMbrNameRanges.get( 0 );
    
     if (range1.startMbrTuple != null)
       return range1.startMbrTuple.length;
     
     if (range1.endMbrTuple != null)
       return range1.endMbrTuple.length;
     
     return 0;
  }
   
   public IndepMemberNamesSet() {
      indMbrNameRanges = new ArrayList();
   }


   private void verifySameTupleCountAcrossRanges( Range range ) throws EssException {

      // Only the first stored range is compared: if it holds two-name tuples, a range with
      // three-name tuples throws.
      Range range1 = (Range) indMbrNameRanges.get( 0 );

      if ( range1.startMbrTuple.length != range.startMbrTuple.length ||
            range1.endMbrTuple.length != range.endMbrTuple.length )
         throw new EssException( "INVALID_RANGES_WITHIN_VALIDITY_SET", EssGlobalStrings.NOARGS,
               5, 5 );

   }


   public class Range {

      private String[] startMbrTuple;
      private String[] endMbrTuple;

      /**
       * Range is an inner class, so it can only be built through an existing set, as in set.new
       * Range(start, end).
       */
      public Range( String[] startTuple, String[] endTuple ) throws EssException {

         startMbrTuple = null;
         endMbrTuple = null;

         if ( startTuple == null || endTuple == null ||
              startTuple.length <= 0 || endTuple.length <= 0 )
            throw new EssException( "NULL_OR_EMPTY_START_OR_END_TUPLE", EssGlobalStrings.NOARGS,
              5, 5 );


         // Both tuples must have the same length; for example, a two-name start with a three-name
         // end throws.
         if ( startTuple != null && endTuple != null && 
              startTuple.length != endTuple.length )
           throw new EssException( "START_AND_END_TUPLE_COUNT_MISMATCH", EssGlobalStrings.NOARGS,
             5, 5 );


         startMbrTuple = ( startTuple.length <= 0 ) ? null : startTuple;
         endMbrTuple = ( endTuple.length <= 0 ) ? null : endTuple;
      }


      public String[] getStartTuple() {
         return startMbrTuple;
      }


      public String[] getEndTuple() {
         return endMbrTuple;
      }
   }

}
