/*
 * Restricts Smart View queries, grids and member lists to the members of a cube view, a saved
 * QueryDescriptor whose filter members (such as DESCENDANTS(x) or (x.CHILDREN)) are expanded into
 * concrete member names through the data source. The constructor expands the cube view once and
 * indexes the result in two collections: per-dimension member sets and one set of all members.
 * These collections are cached in the borrowed SVSession and reused while the cube view ID stays
 * the same. The instance methods then check incoming dimensions, members and grid dimensions
 * against those collections, removing or rejecting what is not in the view. The static helpers
 * expand, flatten or alias filter expressions without needing an instance.
 */
package com.ralnetia.smartview.query;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.admin.IApsDataSource;
import com.ralnetia.smartview.admin.IDTSDataSource;
import com.ralnetia.smartview.analytic.AnalyticFreeForm;
import com.ralnetia.smartview.analytic.AnalyticRefresh;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.xml.vo.DimensionDescriptor;
import com.ralnetia.smartview.xml.vo.EnumMembersIn;
import com.ralnetia.smartview.xml.vo.Filter;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * class to process CubeView specific tasks like processing filters and exceptions.
 *
 */
public class CubeViewProcessor
{
   /**
    * Bundle base used with INVALID_MEMBER_KEY to build the localized error that
    * getMemberPropertiesFor throws.
    */
   private static final String RESOURCE_BASE = "com.ralnetia.smartview.grid.resources.grid";
   protected static final String INVALID_MEMBER_KEY = "CubeViewProcessor_INVALID_MEMBER";

   /**
    * Used by the instance expansion path and by the DTS fallback in validateDimension; must be set
    * before getExpandedQueryDescriptor runs.
    */
   IApsDataSource dataSource = null;
   /**
    * Used to borrow the session, to tag the expanded query, for every data source call and to pick
    * the message bundle locale.
    */
   String sessionID = null;
   /**
    * Holds the expanded cube view or null. getCubeViewQuery and getCubeViewGrid return their input
    * unchanged when it is null, but checkForDescendantsFilter and getHiddenPOVs dereference it, so
    * they need it set.
    */
   QueryDescriptor cubeView = null;
   /**
    * Maps a dimension name to a HashSet of its member names. A dimension that appears on several
    * axes keeps only the set added last (rows, then cols, then POVs, then attributes). It may be
    * the same object that the session holds.
    */
   Hashtable cubeViewMembers = new Hashtable();
   /**
    * Union of every member of every cube view dimension. It is the fallback when a dimension has
    * no entry in cubeViewMembers, and it is the only set getMemberPropertiesFor consults.
    */
   HashSet cubeViewAllMembers = new HashSet();

   /**
    * Marks the argument row that carries the member. Cloned filters get a row of the form {"0",
    * member, MEMBER_KEY} before member enumeration.
    */
   public static final String MEMBER_KEY = "MEMBER";
   /**
    * Its compose and decompose strings are empty, and it is left out of CUBEVIEW_FILTERS, so the
    * static pattern helpers here never match it.
    */
   public static final Filter HIERARCHY_FILTER = new Filter("Hierarchy",
                                                            new String[][] { { "top", "str", MEMBER_KEY } }, "", "");
   /**
    * The third argument is a compose template whose %0 is replaced by a member, and the fourth is
    * a decompose regex whose group 1 captures the member. For example, "DESCENDANTS(Year)" yields
    * "Year". Because (.+) is greedy, "DESCENDANTS( Year )" yields "Year " with the trailing space
    * kept.
    */
   public static final Filter DESCENDANTS_FILTER = new Filter("Descendants",
                                                              new String[][] { { "top", "str", MEMBER_KEY } },
                                                              "DESCENDANTS(%0)", "^DESCENDANTS\\( *(.+) *\\)$");
   /**
    * "(Market.CHILDREN)" decomposes to "Market". Matching is case-sensitive, so
    * "(Market.children)" does not match.
    */
   public static final Filter CHILDREN_FILTER = new Filter("Children",
                                                           new String[][] { { "top", "str", MEMBER_KEY } },
                                                           "(%0.CHILDREN)", "^\\((.+)\\.CHILDREN\\)$");

   /**
    * Order matters: getMemberFromFilter, flattenDimension and getMemberAlias stop at the first
    * pattern that matches, and Children is tried before Descendants.
    */
   public static final Filter[] CUBEVIEW_FILTERS = new Filter[] { CHILDREN_FILTER, DESCENDANTS_FILTER };

   /**
    * The cached cube view is reused only when both the session's cube view ID and the given one
    * are non-empty and equal. In every other non-null case, the given view is re-expanded and the
    * session cache is replaced.
    */
   public CubeViewProcessor( IApsDataSource dataSource, String sessionID, QueryDescriptor cubeView )
      throws Exception
   {
      boolean doPopulate = false;
      SVSession session = null;
      try
      {
         this.dataSource = dataSource;
         this.sessionID = sessionID;

         // The borrowed session is returned in the finally block on every path, including when
         // expansion throws.
         session = SVSession.borrowSession(sessionID);
         QueryDescriptor sessionQD = session.getCubeView();
         String cubeViewId = null;
         if (sessionQD != null) 
         {
        	 cubeViewId = sessionQD.getId();
         }
         
         if ( cubeView != null )
         {
             boolean IsCubeViewkept = false;
             if (cubeViewId != null && 
            		 cubeViewId.length() != 0 &&
            		 cubeView.getId() != null &&
            		 cubeView.getId().length() != 0)
             {
           
	        	 if (cubeViewId.equals(cubeView.getId())) 
	        	 {
	        		 // Reuse shares the session's objects by reference, so later changes through
	        		 // the setters or collections are seen by both.
	        		 this.cubeView = session.getCubeView();
	        		 this.cubeViewAllMembers = session.getCubeViewAllMembers();
	        		 this.cubeViewMembers = session.getCubeViewMembers();
	        		 doPopulate = true;
	        		 IsCubeViewkept = true;
	        	 }
             }
             if (!IsCubeViewkept)
             {
            		// Clearing empties the old set objects themselves, so any other holder of
            		// those references sees them empty from now on.
            		session.setCubeView(null);
            		if ( session.getCubeViewMembers() != null )
            		{
	              		session.getCubeViewMembers().clear();
	            		session.setCubeViewMembers(null);
	            	}
	              
	              if (session.getCubeViewAllMembers() != null )
	              {
	            	  session.getCubeViewAllMembers().clear();
	            	  session.setCubeViewAllMembers(null);
	              }
	              
	              session.setCubeView(cubeView);
	              this.cubeView = cubeView;
	              // Expansion reads this.dataSource and this.sessionID, which is why those fields
	              // are assigned first. Any EssException raised here is logged and rethrown below.
	              QueryDescriptor expanded = getExpandedQueryDescriptor(cubeView);
	              session.setCubeView(expanded);
	              this.cubeView = expanded;
	              populateCubeViewMembers();
	              // Storing the instance's own collections lets the next processor built with the
	              // same cube view ID take the reuse branch instead of calling the data source
	              // again.
	              session.setCubeViewMembers(this.cubeViewMembers);
	              session.setCubeViewAllMembers(this.cubeViewAllMembers);
	              
	              doPopulate = true;
             }
         }
         else
         {
            this.cubeView = null;
            this.cubeViewMembers.clear();
            this.cubeViewAllMembers.clear();
         }
      }
      catch ( EssException ex )
      {
         EssLogger.writeException( ex );
         throw ex;
      }
      finally
      {
    	 SVSession.returnSession(session); 
      }
      
      if (!doPopulate) 
      {
    	  populateCubeViewMembers();
      }
   }

   /**
    * Expands the single filter expression memberName with the first data source filter whose
    * decompose regex matches it, and keeps only non-shared members. It returns null when no filter
    * matches and a possibly empty array when one does, so callers must tell the two apart.
    */
   public static EssMemberProperties[] getExpandedMemberPropertiesFor( IApsDataSource dataSource, String sessionID, String dimensionName, String memberName, String aliasTableName, QueryDescriptor cubeView ) throws Exception
   {
      boolean expansionFound = false;
      // Filters come from the data source for this dimension, not from the constants above.
      Filter filters[] = dataSource.enumFilters( sessionID, dimensionName );
      Vector memberPropArray = new Vector();

      // The loop ends after the first filter whose pattern matched and whose enumeration
      // succeeded.
      for( int i = 0; !expansionFound && i < filters.length; i++ )
      {
         String decomposePattern = filters[i].getDecompose();
         if( decomposePattern == null || decomposePattern.length() == 0 )
         {
            continue;
         }

         Pattern pattern = Pattern.compile( decomposePattern );
         Matcher matcher = pattern.matcher( memberName );
         if( matcher.find() )
         {
            String member = matcher.group( 1 );
            member = SvUtil.removeSqareBraces( member );

            EnumMembersIn args = new EnumMembersIn();
            args.setsID( sessionID );
            args.setDim( dimensionName );
            args.setAlsTbl( aliasTableName );
            args.setCubeView( cubeView );
            // Works on the clone1 copy so that the filter from the enumFilters array does not get
            // this member's arguments.
            Filter aFilter = (Filter) filters[i].clone1();
            aFilter.setArgs( new String[][] { { "0", member, MEMBER_KEY } } );
            args.setFilter( aFilter );
            args.setGetAtts( "0" );
            args.setAllGenerations( "0" );
            
            // Sets the ancestor-bottom flag only when the zoom-in ancestor equals "bottom". Any
            // Throwable while reading it, for instance when zoom-in preferences are absent, leaves
            // the flag at its default.
            if( cubeView != null && cubeView.getPreferences() != null )
            {
               try
               {
                  String ancestor = cubeView.getPreferences().getZoomIn().getAncestor();
                  args.setIsAncestorBottom( ancestor.equals( "bottom" ) );
               }
               catch( Throwable ex )
               {
               }
            }
            
            try
            {
               EssMemberProperties[] members = dataSource.enumMembers( args );
               if( members != null )
               {
                  for( int j = 0; j < members.length; j++ )
                  {
                     // Members with a non-zero usShare are skipped, so shared members never appear
                     // in the result.
                     if( members[j].usShare == 0 )
                     {
                        memberPropArray.add( members[j] );
                     }
                  }
               }
               // Set even when the data source returned null or nothing, giving an empty array
               // instead of null.
               expansionFound = true;
            }
            catch( Exception ex )
            {
               EssLogger.writeException( ex );
               throw ex;
            }
         }
      }

      EssMemberProperties[] expansionArray = null;
      if( expansionFound )
      {
         expansionArray = new EssMemberProperties[memberPropArray.size()];
         memberPropArray.toArray( expansionArray );
      }
      return expansionArray;
   }

   /**
    * Works like getExpandedMemberPropertiesFor but without cube view or ancestor settings, and
    * returns unique names. When no filter matches it returns {memberName}, so the result is never
    * null.
    */
   public static String[] getExpandedMembersFor( IApsDataSource dataSource, String sessionID, String dimensionName, String memberName, String aliasTableName ) throws Exception
   {
      boolean expansionFound = false;
      Filter filters[] = dataSource.enumFilters( sessionID, dimensionName );
      Vector namesArray = new Vector();

      for( int i = 0; !expansionFound && i < filters.length; i++ )
      {
         String decomposePattern = filters[i].getDecompose();
         if( decomposePattern == null || decomposePattern.length() == 0 )
         {
            continue;
         }

         Pattern pattern = Pattern.compile( decomposePattern );
         Matcher matcher = pattern.matcher( memberName );
         if( matcher.find() )
         {
            String member = matcher.group( 1 );
            member = SvUtil.removeSqareBraces( member );

            EnumMembersIn args = new EnumMembersIn();
            args.setsID( sessionID );
            args.setDim( dimensionName );
            args.setAlsTbl( aliasTableName );
            Filter aFilter = (Filter) filters[i].clone1();
            aFilter.setArgs( new String[][] { { "0", member, MEMBER_KEY } } );
            args.setFilter( aFilter );
            args.setGetAtts( "0" );
            args.setAllGenerations( "0" );
            
            try
            {
               EssMemberProperties[] members = dataSource.enumMembers( args );
               if( members != null )
               {
                  for( int j = 0; j < members.length; j++ )
                  {
                     if( members[j].usShare == 0 )
                     {
                        namesArray.add( members[j].szUniqueName );
                     }
                  }
               }
               expansionFound = true;
            }
            catch( Exception ex )
            {
               EssLogger.writeException( ex );
               throw ex;
            }
         }
      }

      String[] expansionArray = null;
      if( expansionFound )
      {
         expansionArray = new String[namesArray.size()];
         namesArray.toArray( expansionArray );
      }
      else
      {
         expansionArray = new String[] { memberName };
      }
      return expansionArray;
   }

	/**
	 * Expands each DimensionDescriptor in dimsVec in place; other entries are skipped.
	 */
	public static void expandDimensions(IApsDataSource dataSource,
			String sessionID, String aliasTableName, Vector dimsVec)
			throws Exception {
		for (Object dim1 : dimsVec) {
			if (dim1 instanceof DimensionDescriptor) {
				expandDimension(dataSource, sessionID,
						(DimensionDescriptor) dim1, aliasTableName);
			}
		}
	}

   /**
    * Instance convenience that supplies this processor's data source.
    */
   private void expandDimension( String sessionID, DimensionDescriptor dim, String aliasTableName )
      throws Exception 
   {
      expandDimension( this.dataSource, sessionID, dim, aliasTableName );
   }

   /**
    * Expand members of a dimension which have filters, e.g. DESCENDANTS(Income Statement).
    *
    * @throws Exception
    */
   private static void expandDimension( IApsDataSource dataSource,
                                        String sessionID,
                                        DimensionDescriptor dim,
                                        String aliasTableName )
      throws Exception
   {
      // Filters are fetched once per dimension and tried in order against every member.
      String dimensionName = dim.getDim();
      String[] members = dim.getMembers();

      Filter filters[] = dataSource.enumFilters( sessionID, dimensionName );
      Vector namesArray = new Vector();

      for( int i = 0; i < members.length; i++ )
      {
         boolean expansionFound = false;
         for( int j = 0; !expansionFound && j < filters.length; j++ )
         {
            String decomposePattern = filters[j].getDecompose();
            if( decomposePattern == null || decomposePattern.length() == 0 )
            {
               continue;
            }

            Pattern pattern = Pattern.compile( decomposePattern );
            Matcher matcher = pattern.matcher( members[i] );
            if( matcher.find() )
            {
               // Both flags are set on any match. The filter string is overwritten by each
               // matching member, so the name of the last matched filter remains.
               dim.setFilterBasedDescriptor(true);
               String member = matcher.group( 1 );
               member = SvUtil.removeSqareBraces( member );

               EnumMembersIn args = new EnumMembersIn();
               args.setsID( sessionID );
               args.setDim( dimensionName );
               args.setAlsTbl( aliasTableName );
               Filter aFilter = (Filter) filters[j].clone1();
               dim.setFilterString(aFilter.getName());
               aFilter.setArgs( new String[][] { { "0", member, MEMBER_KEY } } );
               args.setFilter( aFilter );
               args.setGetAtts( "0" );
               args.setAllGenerations( "0" );
               
               // if we expanded a Descendants query on the same dimension, flag that
               // all members of the dimension are allowed
               if( aFilter.getName().equalsIgnoreCase( DESCENDANTS_FILTER.getName() ) )
               {
                  // The comparison ignores case. For example, on dimension "Year" the member
                  // "year" inside a Descendants filter marks the dimension as allowing all
                  // members, which checkForDescendantsFilter later reads.
                  if( dimensionName.equalsIgnoreCase( member ) )
                  {
                     dim.setAllMembersAllowed( true );
                  }
               }

               try
               {
                  EssMemberProperties[] v = dataSource.enumMembers( args );
                  if( v != null )
                  {
                     for( int k = 0; k < v.length; k++ )
                     {
                        // Unlike the two public expanders, shared members are not dropped here and
                        // duplicates from overlapping expansions are kept.
                        namesArray.add( v[k].szUniqueName );
                     }
                  }
                  expansionFound = true;
               }
               catch( Exception ex )
               {
                  EssLogger.writeException( ex );
                  throw ex;
               }
            }
         }
         // A member that no filter matches is kept literally, in its original position relative to
         // the expanded names.
         if( !expansionFound )
         {
            namesArray.add( members[i] );
         }
      }

      String[] expansionArray = new String[namesArray.size()];
      namesArray.toArray( expansionArray );
      dim.setMembers( expansionArray );
   }

   /**
    * Each descriptor is expanded through a clone1 copy, so the caller's descriptors keep their
    * filter expressions. Non-descriptor entries are left out of the returned vector.
    */
   public Vector getExpandedDimensions( String sessionID, Vector dimsVec, String aliasTableName )
      throws Exception
   {
      Vector memberDimsVector = new Vector();
      for( Object o : dimsVec )
      {
         if( o instanceof DimensionDescriptor )
         {
            DimensionDescriptor d = (DimensionDescriptor) ( (DimensionDescriptor) o ).clone1();
            expandDimension( sessionID, d, aliasTableName );
            memberDimsVector.add( d );
         }
      }
      return memberDimsVector;
   }

   public QueryDescriptor getExpandedQueryDescriptor( QueryDescriptor q )
      throws Exception
   {

      // A null query yields null; the freshly created descriptor is then discarded.
      QueryDescriptor memberQ = new QueryDescriptor();
      if( q == null )
      {
         return q;
      }
      try
      {
         // This mutates the caller's query by stamping it with this processor's session ID.
         q.setSessionID( sessionID );
         memberQ.setId( q.getId() );
         memberQ.setPreferences( q.getPreferences() );
         // Preferences must be non-null; otherwise the NullPointerException is caught below,
         // logged and rethrown. All axes use the same alias table.
         memberQ.setRows( getExpandedDimensions( sessionID, q.getRows(), q.getPreferences().getAliasTableName() ) );
         memberQ.setCols( getExpandedDimensions( sessionID, q.getCols(), q.getPreferences().getAliasTableName() ) );
         memberQ.setPovs( getExpandedDimensions( sessionID, q.getPovs(), q.getPreferences().getAliasTableName() ) );

         // Each attribute descriptor of the caller's query is rewritten in place to the
         // descendants filter of its own dimension name, with that name as its selected member,
         // and then expanded. When there are no attributes, the result's attributes are left
         // unset.
         Vector attr = q.getAttributes();
         if( attr != null && !attr.isEmpty() )
         {
            for( DimensionDescriptor attrDim : (Vector<DimensionDescriptor>) attr )
            {
               String attrName = attrDim.getDim();
               attrDim.setMembers( AnalyticRefresh.getDescendantsFilter( attrName ) );
               attrDim.setMember( attrName );
            }
            memberQ.setAttributes( getExpandedDimensions( sessionID, q.getAttributes(), q.getPreferences().getAliasTableName() ) );
         }
      }
      catch( Exception ex )
      {
         EssLogger.writeException( ex );
         throw ex;
      }

      return memberQ;
   }

   /**
    * put replaces any earlier set for the same dimension name, while the all-members set only
    * grows.
    */
   private void addDimension( DimensionDescriptor dim )
   {
      HashSet s = new HashSet();

      String[] members = dim.getMembers();
      for( int i = 0; i < members.length; i++ )
      {
         s.add( members[i] );
         cubeViewAllMembers.add( members[i] );
      }

      cubeViewMembers.put( dim.getDim(), s );
   }

	private void addDimensions(Vector dimsVec) {
		for (Object aDimsVec : dimsVec) {
			if (aDimsVec instanceof DimensionDescriptor) {

				addDimension((DimensionDescriptor) aDimsVec);

			}
		}
	}

   /**
    * The axis order decides which axis's member set survives for a dimension that appears more
    * than once.
    */
   protected void populateCubeViewMembers()
   {
      if( cubeView == null )
      {
         return;
      }
      addDimensions( cubeView.getRows() );
      addDimensions( cubeView.getCols() );
      addDimensions( cubeView.getPovs() );
      addDimensions( cubeView.getAttributes() );
   }

   /**
    * Removes from dim the members that are not in the cube view and returns true if any remain. A
    * dimension whose cube view row allows all members is accepted untouched.
    */
   public boolean validateDimension( DimensionDescriptor dim )
   {
      if (checkForDescendantsFilter( dim ) ) 
      {
    	 // allow members for descendant dimensions
    	  return true;
      }
      
      boolean foundInCubeView = false;

      // A null set means the dimension is not in the cube view, and members are then checked
      // against the union of all members.
      HashSet s = (HashSet) cubeViewMembers.get( dim.getDim() );

      String[] members = dim.getMembers();
      Vector v = new Vector();
      for( int i = 0; i < members.length; i++ )
      {
         // The lookup uses the trimmed name, but the untrimmed original is what gets kept.
         String mem = members[i].trim();
         if( s == null )
         {
            foundInCubeView = cubeViewAllMembers.contains( mem );
         }
         else
         {
            foundInCubeView = s.contains( mem );
         }
         if( foundInCubeView )
         {
            v.add( members[i] );
         }
         else
         {
        	// Fallback only for DTS data sources. With any other data source, an unmatched member
        	// is dropped without a debug log.
        	String dtsMemName = "";
        	if (this.dataSource instanceof IDTSDataSource)
    		{
        		IDTSDataSource dtsDS = (IDTSDataSource) this.dataSource;
    		   	try
    		   	{
    		   		EssMemberProperties[] dtsMembers;
    		   		String aliasTable = "none";
    		   		if (this.cubeView != null && 
    		   		    this.cubeView.getPreferences() != null)
    		   		{
    		   			aliasTable = this.cubeView.getPreferences().getAliasTableName();
    		   		}
   		   			dtsMembers = dtsDS.listDTSMembers(sessionID, aliasTable);
   		   			if (dtsMembers != null)
   		   			{
   		   				for (EssMemberProperties dtsMem : dtsMembers)
   		   				{
   		   					String dtsName = GridPrimitives.getMemberName(dtsMem, aliasTable);
   		   					// A member counts as a DTS entry when it is a DTS member name followed
   		   					// by parentheses, for example "X(Jan)" when a DTS member displays as
   		   					// "X".
   		   					String pattern = dtsName+"\\(.*\\)";
   		   					if (mem.matches(pattern)) 
   		   					{
   		   						dtsMemName = dtsName; 
   		   						break;
   		   					}
   		   				}
   		   			}
    		   	}
    		   	catch(EssException ex) {}
    		   	
    		   	if (!dtsMemName.equals(""))
    		   	{
    		   		// Splitting on either parenthesis turns "X(Jan)" into ["X", "Jan"], and the
    		   		// inner member "Jan" is then checked against the cube view.
    		   		mem = mem.split("[\\(\\)]")[1];
    		        if( s == null )
    		        {
    		           foundInCubeView = cubeViewAllMembers.contains( mem );
    		        }
    		        else
    		        {
    		           foundInCubeView = s.contains( mem );
    		        }
    		        if (foundInCubeView)
    		        {
    		        	v.add( members[i] );
    		        }
    		        else
    		        {
    		        	EssLogger.logDebug( "CubeViewProcessor removed dimension '" + dim.getDim() + "' member '" + members[i] + "'" );
    		        }
    		   	}
    		   	else
    		   	{
    		   		EssLogger.logDebug( "CubeViewProcessor removed dimension '" + dim.getDim() + "' member '" + members[i] + "'" );
    		   	}
    		}
         }
      }
      
      String mems[] = new String[v.size()];
      v.toArray( mems );
      // The descriptor is changed in place, even when every member was removed.
      dim.setMembers( mems );

      // False makes validateDimensions remove the whole dimension from its axis.
      return !v.isEmpty();
   }

   /**
    * Returns whether the cube view row dimension with the same name as the given
    * dimension allows all members (set when it was expanded from a DESCENDANTS
    * filter on the dimension itself). Returns false if there is no such row dimension.
    */
   public boolean checkForDescendantsFilter( DimensionDescriptor dim )
   {
      // Needs a non-null cube view. Only rows are searched, and the first case-insensitive name
      // match decides.
      Vector rows = cubeView.getRows();
      if( rows != null )
      {
         int len = rows.size();
         for( int i = 0; i < len; i++ )
         {
            DimensionDescriptor row = (DimensionDescriptor) rows.get( i );
            if( dim.getDim().equalsIgnoreCase( row.getDim() ) )
            {
               return row.isAllMembersAllowed();
            }
         }
      }
      return false;
   }
   
   /**
    * Returns whether the cube view row dimension with the given name allows all
    * members (set when it was expanded from a DESCENDANTS filter on the dimension
    * itself). Returns false if there is no such row dimension.
    */
   public boolean checkForDescendantsFilter( String dim )
   {
      // Same lookup keyed by name; getMemberPropertiesFor calls it with a member's szDimName.
      Vector rows = cubeView.getRows();
      if( rows != null )
      {
         int len = rows.size();
         for( int i = 0; i < len; i++ )
         {
            DimensionDescriptor row = (DimensionDescriptor) rows.get( i );
            if( dim.equalsIgnoreCase( row.getDim() ) )
            {
               return row.isAllMembersAllowed();
            }
         }
      }
      return false;
   }
   

   /**
    * Validates each descriptor, which also prunes its members, and removes those left with no
    * members. Non-descriptor entries stay.
    */
   private void validateDimensions( Vector dimsVec )
   {
      Vector indexesToRemove = new Vector();
      for( Object o : dimsVec )
      {
         if( o instanceof DimensionDescriptor )
         {
            DimensionDescriptor dim = (DimensionDescriptor) o;
            if( !validateDimension( dim ) )
            {
               indexesToRemove.add( o );
               EssLogger.logDebug( "CubeViewProcessor removed dimension '" + dim.getDim() + "'" );
            }
         }
      }
      // Removal is by object equality, so the collected descriptors must be the same objects found
      // in dimsVec.
      dimsVec.removeAll( indexesToRemove );
      indexesToRemove.clear();
   }

   /**
    * Returns the members whose display name under the cube view's alias table is in the
    * all-members set. Null input returns null.
    */
   public EssMemberProperties[] getMemberPropertiesFor( EssMemberProperties[] members )
      throws SmartViewException
   {
      if( members == null )
      {
         return members;
      }
      Vector v = new Vector();
      
      String aliasTable = "none";
      
      if (this.cubeView != null &&
    	  this.cubeView.getPreferences() != null)
      {
    	  aliasTable = this.cubeView.getPreferences().getAliasTableName();
      }
      
      int len = members.length;
      for( int i = 0; i < len; i++ )
      {
         // The name compared depends on the alias table, defaulting to "none" when the cube view
         // or its preferences are absent. Only the all-members set is consulted, not the
         // per-dimension one.
         String memName = GridPrimitives.getMemberName( members[i], aliasTable );
         
         if( cubeViewAllMembers.contains( memName ) )
         {
            v.add( members[i] );
         }
         else
         {
        	// Unless the member's dimension is a cube view row allowing all members, the first
        	// unknown member throws, so no partial result is returned.
        	if (!checkForDescendantsFilter( members[i].szDimName ))
        	{
        		ResourceBundle nls = MessageBundle.getBundle( RESOURCE_BASE, sessionID );
	            SmartViewException ex = new SmartViewException(0, MessageFormat.format(
	            		MessageBundle.getMessage( nls, INVALID_MEMBER_KEY ), String.valueOf( members[i].szUniqueName ) ), "");
	            ex.setLogMessage( EssGeneralMessage.getSystemMessageString( INVALID_MEMBER_KEY, new Object[] { String.valueOf( members[i].szUniqueName ) }, 4 ) );
	            throw ex;
            }
        	else
        	{
        		v.add( members[i] );
        	}
         }
      }

      EssMemberProperties[] valid = new EssMemberProperties[v.size()];
      v.toArray( valid );
      return valid;
   }

   /**
    * Keeps the entries whose unique name is a dimension key in the cube view map. The match is
    * case-sensitive, and unknown ones are dropped without error.
    */
   public EssMemberProperties[] getDimPropertiesFor( EssMemberProperties[] dims )
      throws SmartViewException
   {
      if( dims == null )
      {
         return dims;
      }
      Vector v = new Vector();
      int len = dims.length;
      for( int i = 0; i < len; i++ )
      {
         if( cubeViewMembers.containsKey( dims[i].szUniqueName ) )
         {
            v.add( dims[i] );
         }
      }
      
      EssMemberProperties[] valid = new EssMemberProperties[v.size()];
      v.toArray( valid );
      return valid;
   }

   /**
    * Prunes the query's rows, cols and POVs in place and returns the same object. Hidden flags are
    * applied after validation, so only the POVs that survive are marked.
    */
   public QueryDescriptor getCubeViewQuery( QueryDescriptor query )
   {
      if( cubeView == null )
      {
         return query;
      }
      Vector povs = query.getPovs();
      
      validateDimensions( query.getRows() );
      validateDimensions( query.getCols() );
      validateDimensions( povs );
      setQueryPOVsHidden(povs);
      
      return query;
   }

  /**
  * Iterate query POV dimensions which have hidden members. 
  * Match by dimension name and flag them as hidden in query POVs.
  * 
  * @param povsInQuery
  */
	private void setQueryPOVsHidden(Vector<DimensionDescriptor> povsInQuery) {
		// fetch POV dimensions from CubeView having Hidden Members
		DimensionDescriptor[] cubeViewPOVs = getHiddenPOVs();
		// add them to a set
		HashSet hiddenPOVs = new HashSet();
		// Names are compared exactly and case-sensitively. Query POVs not found in the set keep
		// whatever hidden value they already had.
		for (int i=0; i<cubeViewPOVs.length; i++) {
			hiddenPOVs.add(cubeViewPOVs[i].getDim());
		}

		// iterate query POV dimension and flag it true if its present in hidden POVs set
		for (DimensionDescriptor dimDescPOV : povsInQuery) {
			String name = dimDescPOV.getDim();
			if (hiddenPOVs.contains(name)) {
				dimDescPOV.setHidden(true);
			}
		}
	}
   
  /**
   * Needs a non-null cube view, and every POV entry must be a DimensionDescriptor, because each
   * one is cast without a check.
   */
  public DimensionDescriptor[] getHiddenPOVs() {
	  Vector povDimsInCubeView = cubeView.getPovs();
	  Vector <DimensionDescriptor> hiddenPOVs = new Vector();
	  for (Object dim: povDimsInCubeView)
	  {
	     if(((DimensionDescriptor) dim).isHidden())
		  {
			  hiddenPOVs.add((DimensionDescriptor) dim);
		  }
	  }
	  DimensionDescriptor [] hiddenPOVArray = new DimensionDescriptor[hiddenPOVs.size()];
	  hiddenPOVs.toArray(hiddenPOVArray);
	  return hiddenPOVArray;
  }

   /**
    * Removes from the grid's own dims vector every Dimension whose name is not a cube view
    * dimension key, and returns the same grid.
    */
   public Grid getCubeViewGrid( Grid cubeFunctionResults )
   {
      if( cubeView == null )
      {
         return cubeFunctionResults;
      }
      Vector indexesToRemove = new Vector();

      Vector dims = cubeFunctionResults.getDims();
      for( Object o : dims )
      {
         if( o instanceof Dimension )
         {
            Dimension dim = (Dimension) o;
            String dimName = dim.getName();
            if( !cubeViewMembers.containsKey( dimName ) )
            {
               indexesToRemove.add( dim );
            }
         }
      }
      dims.removeAll( indexesToRemove );
      indexesToRemove.clear();

      return cubeFunctionResults;
   }

   /**
    * Turns one member of a Children or Descendants filter into a list of names. Any data source
    * failure gives an empty array instead of an exception.
    */
   private static String[] expandTopMembers( IApsDataSource dataSource, 
		                                     String sessionID, 
		                                     String aliasTableName, 
		                                     Filter filter, 
		                                     DimensionDescriptor descriptor, 
		                                     String memberOfInterest )
   {
      SVSession session = null;
      try
      {
         // A failed borrow is only logged; the method continues and the finally block returns only
         // a non-null session.
         session = SVSession.borrowSession(sessionID);
      }
      catch( EssException e )
      {
         EssLogger.writeException( e );
      }
      
      try
      {
      // A null or empty child list, or any exception, yields an empty array, which makes
      // flattenDimension drop the original entry entirely.
      if( filter.equals( CHILDREN_FILTER ) )
      {
         try
         {
            EssMemberProperties[] childMemberProperties = dataSource.enumChildren( sessionID, descriptor.getDim(), memberOfInterest, "0", aliasTableName );
            
            if( childMemberProperties == null || childMemberProperties.length == 0 )
            {
               return new String[0];
            }
            
            String[] members = new String[childMemberProperties.length];
            for( int i = 0; i < childMemberProperties.length; ++i )
            {
               members[i] = GridPrimitives.getMemberName( childMemberProperties[i], aliasTableName );
            }
            return members;
         }
         catch( Exception e )
         {
            return new String[0];
         }
      }
      
      if( filter.equals( DESCENDANTS_FILTER ) )
      {
         try
         {
            // The Descendants case delegates to topMembers, so the result is whatever that call
            // returns for the member.
            return dataSource.topMembers( sessionID, descriptor.getDim(), memberOfInterest, aliasTableName );
         }
         catch( Exception e )
         {
            return new String[0];
         }
      }
      
      // Any other filter leaves the member as a single entry.
      return new String[]
      {
         memberOfInterest
      };
      }
      finally
      {
         if( session != null )
         {
            try
            {
               SVSession.returnSession(session);
            }
            catch( EssException e )
            {
               EssLogger.writeException( e );
            }
         }
      }
   }

   /**
    * Reduces a filter expression to one member. For Children it takes the first child's display
    * name, and for every other filter it returns the member itself.
    */
   private static String resolveMember( IApsDataSource dataSource, String sessionID, String aliasTableName, Filter filter, DimensionDescriptor descriptor, String memberOfInterest )
   {
      String member;
      
      if( filter.equals( CHILDREN_FILTER ) )
      {
         try
         {
            // An empty child array throws on index 0 and, like any other failure, gives "".
            member = GridPrimitives.getMemberName( dataSource.enumChildren( sessionID, descriptor.getDim(), memberOfInterest, "0", aliasTableName )[0], aliasTableName );
         }
         catch( Exception e )
         {
            member = "";
         }
      }
      else
      {
         member = memberOfInterest;
      }
      return member;
   }

   /**
    * Patterns are recompiled on each call. Input that matches neither pattern comes back
    * unchanged, so "Jan" returns "Jan" and "(Market.CHILDREN)" returns "Market" after
    * SvUtil.removeSqareBraces.
    */
   public static String getMemberFromFilter( String filter )
   {
      Pattern[] patterns = new Pattern[CUBEVIEW_FILTERS.length];
      for( int i = 0; i < patterns.length; ++i )
      {
         patterns[i] = Pattern.compile( CUBEVIEW_FILTERS[i].getDecompose() );
      }
      
      for( int i = 0; i < CUBEVIEW_FILTERS.length; ++i )
      {
         Matcher matcher = patterns[i].matcher( filter );
         if( matcher.find() )
         {
            return SvUtil.removeSqareBraces( matcher.group( 1 ) );
         }
      }
      
      return filter;
   }
   
   /**
    * Replaces each member that is a Children or Descendants expression with its top-level
    * expansion and resolves a filtered POV member to one name. The descriptor is changed in place.
    */
   public static void flattenDimension( IApsDataSource dataSource, String sessionID, String aliasTableName, DimensionDescriptor d )
   {
      String[] dimMembers = d.getMembers();
      Pattern[] patterns = new Pattern[CUBEVIEW_FILTERS.length];
      for( int i = 0; i < patterns.length; ++i )
      {
         patterns[i] = Pattern.compile( CUBEVIEW_FILTERS[i].getDecompose() );
      }
      
      Vector v = new Vector();
      for( int i = 0; i < dimMembers.length; ++i )
      {
         boolean expansionFound = false;
         for( int j = 0; j < CUBEVIEW_FILTERS.length; ++j )
         {
            Matcher matcher = patterns[j].matcher( dimMembers[i] );
            if( matcher.find() )
            {
               expansionFound = true;
               String member = SvUtil.removeSqareBraces( matcher.group( 1 ) );
               // The break stops at the first matching pattern, and an empty expansion removes the
               // member from the list.
               String[] members = expandTopMembers( dataSource, sessionID, aliasTableName, CUBEVIEW_FILTERS[j], d, member );
               for( int k = 0; k < members.length; ++k )
               {
                  v.add( members[k] );
               }
               break;
            }
         }
         
         if( !expansionFound )
         {
            v.add( dimMembers[i] );
         }
      }
      
      String[] members = new String[v.size()];
      v.toArray( members );
      d.setMembers( members );
      v.clear();

      // The loop keeps testing later patterns against the resolved value. For example,
      // "(Market.CHILDREN)" resolves to its first child, and the Descendants pattern is then tried
      // against that child's name.
      String pov = d.getMember();
      if( pov != null )
      {
         for( int i = 0; i < CUBEVIEW_FILTERS.length; ++i )
         {
            Matcher matcher = patterns[i].matcher( pov );
            if( matcher.find() )
            {
               String member = SvUtil.removeSqareBraces( matcher.group( 1 ) );
               pov = resolveMember( dataSource, sessionID, aliasTableName, CUBEVIEW_FILTERS[i], d, member );
               d.setMember( pov );
            }
         }
      }
   }

   public static void flattenDimensions( IApsDataSource dataSource, String sessionID, String aliasTableName, Vector dimsVec )
   {
      for( Object o : dimsVec )
      {
         if( o instanceof DimensionDescriptor )
         {
            flattenDimension( dataSource, sessionID, aliasTableName, (DimensionDescriptor) o );
         }
      }
   }

   /**
    * Collapses each POV's member list to its selected member when one is set. Every entry must be
    * a DimensionDescriptor, and no data source call is made.
    */
   public static void flattenPOVDimensions( Vector povDimsVec )
   {
      for (DimensionDescriptor dimDesc : (Vector<DimensionDescriptor>) povDimsVec)
      {
         String pov = dimDesc.getMember();
         if( pov != null && pov.length() != 0 )
         {
            dimDesc.setMembers(new String[] {pov});
         }
      }
   }

   
   /**
    * Rows and cols are flattened through the data source using the query's own session ID, while
    * POVs are only collapsed to their selected member. A null query is ignored.
    */
   public static void flattenFilters( IApsDataSource dataSource, QueryDescriptor query )
   {
      if( query == null )
      {
         return;
      }

      Preference pref = query.getPreferences();
      // Without preferences the alias table name "none" is used.
      String aliasTableName = pref == null ? "none" : pref.getAliasTableName();
      
      flattenDimensions( dataSource, query.getSessionID(), aliasTableName, query.getRows() );
      flattenDimensions( dataSource, query.getSessionID(), aliasTableName, query.getCols() );
      flattenPOVDimensions(query.getPovs());
   }

   /**
    * Returns the given members of a dimension that are in the cubeview.
    */
   public String[] getCubeViewMembers( String dim, String[] members )
   {
      // Read-only counterpart of validateDimension: no DTS fallback and no all-members override.
      // It returns a new array and leaves the input untouched.
      HashSet s = (HashSet) cubeViewMembers.get( dim );
      boolean foundInCubeView = false;

      Vector v = new Vector();
      for( int i = 0; i < members.length; i++ )
      {
         if( s == null )
         {
            foundInCubeView = cubeViewAllMembers.contains( members[i].trim() );
         }
         else
         {
            foundInCubeView = s.contains( members[i].trim() );
         }
         if( foundInCubeView )
         {
            v.add( members[i] );
         }
      }
      String[] newMembers = new String[v.size()];
      v.toArray( newMembers );
      return newMembers;
   }

   /**
    * Returns member aliases for a list of members.
    */
   public static String[] getMemberAlias( IApsDataSource dataSource, String sessionID, String aliasTableName, String[] members )
   {
      if( members == null )
      {
         return null;
      }

      // Parallel arrays record each member's inner name and the filter that wrapped it, with null
      // filter for plain members.
      String[] memBeforeFilter = new String[members.length];
      Filter[] filters = new Filter[members.length];
      for( int i = 0; i < members.length; i++ )
      {
         boolean expansionFound = false;
         for( int j = 0; j < CUBEVIEW_FILTERS.length; j++ )
         {
            Pattern pattern = Pattern.compile( CUBEVIEW_FILTERS[j].getDecompose() );
            Matcher matcher = pattern.matcher( members[i] );
            if( matcher.find() )
            {
               memBeforeFilter[i] = SvUtil.removeSqareBraces( matcher.group( 1 ) );
               filters[i] = CUBEVIEW_FILTERS[j];
               expansionFound = true;
               break;
            }
         }

         if( !expansionFound )
         {
            memBeforeFilter[i] = members[i];
            filters[i] = null;
         }
      }

      try
      {
         // All inner names are looked up in one call, and the results are then found by name
         // through the table.
         EssMemberProperties[] memberProps = dataSource.queryMembers( sessionID, memBeforeFilter, aliasTableName );
         Hashtable results = AnalyticFreeForm.getMemberPropertiesTable( memberProps );

         // A null result or a count mismatch returns the original members unchanged.
         if( memberProps == null || memberProps.length != memBeforeFilter.length )
         {
            return members;
         }

         // This is the same array as memBeforeFilter, overwritten in place.
         String finalMembers[] = memBeforeFilter;
         for( int i = 0; i < memBeforeFilter.length; ++i )
         {
            // A name missing from the table stays as its inner name without the filter wrapper.
            // For example, "(X.CHILDREN)" comes back as "X".
            Object memberProps1 = results.get( finalMembers[i] );
            if( memberProps1 != null )
            {
               String member = GridPrimitives.getMemberName( (EssMemberProperties) memberProps1, aliasTableName );

               if( filters[i] == null )
               {
                  finalMembers[i] = member;
               }
               else
               {
                  member = SvUtil.addSquareBraces( member );
                  // The bracketed display name replaces %0 in the compose template. For example,
                  // Children's "(%0.CHILDREN)" becomes "(" + name + ".CHILDREN)".
                  finalMembers[i] = filters[i].getCompose().replaceAll( "%0", member );
               }
            }
         }
         return finalMembers;
      }
      catch( Exception e )
      {
      }

      // Any exception during lookup or formatting also returns the original members.
      return members;
   }

   /**
    * Returns the live set, possibly the one cached in the session.
    */
   public HashSet getCubeViewAllMembers()
   {
	   return this.cubeViewAllMembers;
   }
   
   /**
    * Replaces only this instance's reference; the session keeps whatever set it holds.
    */
   public void setCubeViewAllMembers(HashSet allMembers)
   {
	   this.cubeViewAllMembers = allMembers;
   }
   
   public Hashtable getCubeViewMembers()
   {
	   return this.cubeViewMembers;
   }
   
   public void setCubeViewMembers(Hashtable allCubeViewMembers)
   {
	   this.cubeViewMembers = allCubeViewMembers;
   }
}
