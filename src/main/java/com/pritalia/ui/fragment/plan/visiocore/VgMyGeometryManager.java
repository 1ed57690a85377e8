/*
 * Tracks map geometry (points, lines and links) made by the engine's instance factory, grouped
 * under a context string so that a whole group can be shown, hidden or forgotten at once. Each
 * create method builds an object from its descriptor and appends it to that context's list in one
 * of three maps. addObjects attaches lines and points to their named layers and makes links
 * visible; removeObjects detaches lines and points and hides links but keeps them in the maps, so
 * a later addObjects can bring them back. deleteObjects only drops map entries and touches no
 * engine object. Layer lookups and object creation go through mSurfaceView, so they fail once
 * release has cleared it.
 */
package com.pritalia.ui.fragment.plan.visiocore;

import com.renlevex.libVisioMove.VgIGeometryCallbackRefPtr;
import com.renlevex.libVisioMove.VgInstanceFactory;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLineDescriptorRefPtr;
import com.renlevex.libVisioMove.VgLineRefPtr;
import com.renlevex.libVisioMove.VgLinkDescriptorRefPtr;
import com.renlevex.libVisioMove.VgLinkRefPtr;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class VgMyGeometryManager
{
   /**
    * A created point, the name of the layer it should be shown on, and an optional listener;
    * points are created off any layer and only reach their layer through addObjects or
    * setLayerName with pUpdatePoint true.
    */
   public class PointObject
   {
      public VgPointRefPtr mPoint;
      private String mLayerName;
      public VgIGeometryCallbackRefPtr mCallback;

      /**
       * Records a new layer name and, when pUpdatePoint is true, moves the point at once; with
       * false, the new name only takes effect on the next addObjects.
       */
      public void setLayerName(String pLayerName, boolean pUpdatePoint)
      {
         // Example: with mLayerName "floor1", passing "floor1" does nothing, while passing
         // "floor2" looks up that layer; nothing happens before the point exists.
         if (mPoint != null && (mLayerName == null || !mLayerName.equals(pLayerName)))
         {
            VgLayerRefPtr lLayer = mSurfaceView.getApplication().editEngine().editLayerManager().editLayer(pLayerName);

            // If the engine returns no layer for the name, the old name is kept, so a later
            // addObjects still uses the last layer that was found.
            if (lLayer != null)
            {
               mLayerName = pLayerName;

               if (pUpdatePoint)
               {
                  mPoint.setLayer(lLayer);
               }
            }
         }
      }
   }

   public class LineObject
   {
      /**
       * Layer the line is put back on by addObjects after removeObjects has detached it.
       */
      String mLayerName;
      VgLineRefPtr mLine;
   }

   public class LinkObject
   {
      VgLinkRefPtr mLink;
   }

   private VgMySurfaceView mSurfaceView;
   /**
    * Each map goes from a context to its objects in creation order; a context's list is shared by
    * create, add and remove until deleteObjects drops it.
    */
   private HashMap<String, LinkedList<LineObject>> mLineObjectMap = new HashMap<String, LinkedList<LineObject>>();
   private HashMap<String, LinkedList<PointObject>> mPointObjectMap = new HashMap<String, LinkedList<PointObject>>();
   private HashMap<String, LinkedList<LinkObject>> mLinkObjectMap = new HashMap<String, LinkedList<LinkObject>>();

   public VgMyGeometryManager(VgMySurfaceView pSurfaceView)
   {
      mSurfaceView = pSurfaceView;
   }

   /**
    * Shows every context, because a null context matches all keys in addObjects(String).
    */
   public void addObjects()
   {
      addObjects(null);
   }

   /**
    * Lines are reattached first, links shown next and points last; a null pContext selects every
    * context, and any other value selects only keys with the same characters.
    */
   public void addObjects(String pContext)
   {
      LinkedList<LineObject> lLineObjects;
      LinkedList<LinkObject> lLinkObjects;
      LinkedList<PointObject> lPointObjects;
      VgLayerRefPtr lLayer;

      // 1) Add lines to layers
      for (Map.Entry<String, LinkedList<LineObject>> lEntry : mLineObjectMap.entrySet())
      {
         String lContext = lEntry.getKey();

         if (pContext == null || lContext.contentEquals(pContext))
         {
            lLineObjects = lEntry.getValue();

            for (LineObject lLineObject : lLineObjects)
            {
               // Lines are put back on their stored layer with no validity check on the layer,
               // unlike the points below.
               lLayer = mSurfaceView.getApplication().editEngine().editLayerManager().editLayer(lLineObject.mLayerName);
               lLineObject.mLine.setLayer(lLayer);
            }
         }
      }

      // 2) show links
      for (Map.Entry<String, LinkedList<LinkObject>> lEntry : mLinkObjectMap.entrySet())
      {
         String lContext = lEntry.getKey();

         if (pContext == null || lContext.contentEquals(pContext))
         {
            lLinkObjects = lEntry.getValue();

            for (LinkObject lLinkObject : lLinkObjects)
            {
               lLinkObject.mLink.setVisible(true);
            }
         }
      }

      // 3) add points to layers
      for (Map.Entry<String, LinkedList<PointObject>> lEntry : mPointObjectMap.entrySet())
      {
         String lContext = lEntry.getKey();

         if (pContext == null || lContext.contentEquals(pContext))
         {
            lPointObjects = lEntry.getValue();

            for (PointObject lPointObject : lPointObjects)
            {
               // Points whose layer name was never set are left off any layer.
               if (lPointObject.mLayerName != null)
               {
                  lLayer = mSurfaceView.getApplication().editEngine().editLayerManager().editLayer(lPointObject.mLayerName);

                  // A layer that does not resolve to a valid object leaves the point detached, and
                  // its listener is not re-registered.
                  if (lLayer.isValid())
                  {
                     lPointObject.mPoint.setLayer(lLayer);

                     if (lPointObject.mCallback != null)
                     {
                        // activate the callback notification, registering it only once
                        lPointObject.mPoint.removeListener(lPointObject.mCallback);
                        lPointObject.mPoint.addListener(lPointObject.mCallback);
                     }
                  }
               }

            }
         }
      }
   }

   /**
    * The line goes onto its layer at creation, so it is visible at once; it is stored only when
    * valid, but the reference is returned either way, so callers should check isValid.
    */
   public VgLineRefPtr createLineObject(String pContext, String pLayerName, VgLineDescriptorRefPtr pLineDescr)
   {
      LineObject lObject = new LineObject();

      // create the line from its descriptor
      VgInstanceFactory lInstanceFactory = mSurfaceView.getApplication().editEngine().editInstanceFactory();
      lObject.mLine = lInstanceFactory.instantiate(pLineDescr);

      if (lObject.mLine.isValid())
      {
         VgLayerRefPtr lLayer = mSurfaceView.getApplication().editEngine().editLayerManager().editLayer(pLayerName);
         lObject.mLine.setLayer(lLayer);
         lObject.mLayerName = pLayerName;

         // We store the context of this object
         LinkedList<LineObject> lLineObjectList = mLineObjectMap.get(pContext);

         // First object for this context: a fresh list is made, and the put below stores it; for
         // an existing list, put just stores the same reference again.
         if (lLineObjectList == null)
         {
            lLineObjectList = new LinkedList<LineObject>();
         }

         lLineObjectList.add(lObject);
         mLineObjectMap.put(pContext, lLineObjectList);
      }
      return lObject.mLine;
   }

   /**
    * Returns null when the factory gives no point or an invalid one, and such a point is not
    * stored.
    */
   public PointObject createPointObject(String pContext, String pLayerName, VgPointDescriptorRefPtr lPointDesc, VgIGeometryCallbackRefPtr pCallback)
   {
      PointObject lObject = new PointObject();

      // create the point from its descriptor
      VgInstanceFactory lInstanceFactory = mSurfaceView.getApplication().editEngine().editInstanceFactory();
      lObject.mPoint = lInstanceFactory.instantiate(lPointDesc);

      if (lObject.mPoint != null && lObject.mPoint.isValid())
      {
         // Starts detached even though a layer name is given, so the point stays hidden until
         // addObjects or setLayerName attaches it.
         lObject.mPoint.setLayer(VgLayerRefPtr.getNull());
         lObject.mLayerName = pLayerName;
         lObject.mCallback = pCallback;

         // Registered here once; removeObjects takes the listener off, and addObjects removes it
         // and adds it back so it is never doubled.
         if (pCallback != null)
         {
            // activate the callback notification
            lObject.mPoint.addListener(pCallback);
         }

         // We store the context of this object
         LinkedList<PointObject> lPointObjectList = mPointObjectMap.get(pContext);

         if (lPointObjectList == null)
         {
            lPointObjectList = new LinkedList<PointObject>();
         }

         lPointObjectList.add(lObject);
         mPointObjectMap.put(pContext, lPointObjectList);
      }
      else
         lObject = null;
      return lObject;
   }

   /**
    * Links are stored without a validity check and start hidden, so they appear only after
    * addObjects for their context.
    */
   public VgLinkRefPtr createLinkObject(String pContext, VgLinkDescriptorRefPtr pLinkDesc)
   {
      LinkObject lObject = new LinkObject();

      // create the link from its descriptor
      VgInstanceFactory lInstanceFactory = mSurfaceView.getApplication().editEngine().editInstanceFactory();
      lObject.mLink = lInstanceFactory.instantiate(pLinkDesc);
      lObject.mLink.setVisible(false);

      // We store the context of this object
      LinkedList<LinkObject> lLinkObjectList = mLinkObjectMap.get(pContext);

      if (lLinkObjectList == null)
      {
         lLinkObjectList = new LinkedList<LinkObject>();
      }

      lLinkObjectList.add(lObject);
      mLinkObjectMap.put(pContext, lLinkObjectList);

      return lObject.mLink;
   }

   /**
    * Detaches and hides this context's objects but keeps them tracked; a context with no entries
    * in a map is skipped for that map.
    */
   public void removeObjects(String pContext)
   {
      LinkedList<LineObject> lLineObjects;
      LinkedList<LinkObject> lLinkObjects;
      LinkedList<PointObject> lPointObjects;

      // 1) Remove lines from layers
      lLineObjects = mLineObjectMap.get(pContext);

      if (lLineObjects != null)
      {
         for (LineObject lLineObject : lLineObjects)
         {
            lLineObject.mLine.setLayer(VgLayerRefPtr.getNull());
         }
      }

      // 2) hide links
      lLinkObjects = mLinkObjectMap.get(pContext);

      if (lLinkObjects != null)
      {
         for (LinkObject lLinkObject : lLinkObjects)
         {
            lLinkObject.mLink.setVisible(false);
         }
      }

      // 3) remove points from layers
      lPointObjects = mPointObjectMap.get(pContext);

      if (lPointObjects != null)
      {
         for (PointObject lPointObject : lPointObjects)
         {
            // A point's listener is removed along with its layer, so a detached point sends no
            // callbacks until addObjects registers it again.
            lPointObject.mPoint.setLayer(VgLayerRefPtr.getNull());

            if (lPointObject.mCallback != null)
            {
               // remove the callback notification
               lPointObject.mPoint.removeListener((lPointObject.mCallback));
            }
         }
      }
   }

   /**
    * Same as removeObjects(String) but for every context; all entries stay in the maps.
    */
   public void removeObjects()
   {
      LinkedList<LineObject> lLineObjects;
      LinkedList<LinkObject> lLinkObjects;
      LinkedList<PointObject> lPointObjects;

      // 1) Remove lines from layers
      for (Map.Entry<String, LinkedList<LineObject>> lEntry : mLineObjectMap.entrySet())
      {
         lLineObjects = lEntry.getValue();

         for (LineObject lLineObject : lLineObjects)
         {
            lLineObject.mLine.setLayer(VgLayerRefPtr.getNull());
         }
      }

      // 2) hide links
      for (Map.Entry<String, LinkedList<LinkObject>> lEntry : mLinkObjectMap.entrySet())
      {
         lLinkObjects = lEntry.getValue();

         for (LinkObject lLinkObject : lLinkObjects)
         {
            lLinkObject.mLink.setVisible(false);
         }
      }

      // 3) remove points from layers
      for (Map.Entry<String, LinkedList<PointObject>> lEntry : mPointObjectMap.entrySet())
      {
         lPointObjects = lEntry.getValue();

         for (PointObject lPointObject : lPointObjects)
         {
            lPointObject.mPoint.setLayer(VgLayerRefPtr.getNull());

            if (lPointObject.mCallback != null)
            {
               // remove the callback notification
               lPointObject.mPoint.removeListener((lPointObject.mCallback));
            }
         }
      }
   }

   /**
    * Drops this context from all three maps without detaching or hiding anything, so objects still
    * on a layer stay shown unless removeObjects(pContext) ran first.
    */
   public void deleteObjects(String pContext)
   {
      mLineObjectMap.remove(pContext);
      mLinkObjectMap.remove(pContext);
      mPointObjectMap.remove(pContext);
   }

   /**
    * Later calls that create objects or look up layers need mSurfaceView and will throw
    * NullPointerException.
    */
   public void release()
   {
      mSurfaceView = null;
   }
}
