/*
 * Adapts a Device to a container row: getData fills slots 0 to 3 in the same order as the four
 * columns that getContainerColumns builds.
 */
package com.ibm.mobileservices.admin.device;

import com.ibm.extend.awt.ContainerItem;
import com.ibm.mobileservices.admin.DSYStringPool;

import common.ContainerColumn;
import common.ObjectDataInterface;

/**
 * Container row of the client dialog's device page: the device id, its type, whether it is
 * enabled, and its sync status.
 */
public class DeviceContainerItem
       extends ContainerItem
       implements ObjectDataInterface
{
     private Device device;

     public DeviceContainerItem(Device aDevice)
     {
          device = aDevice;
     }

     /**
      * Builds a new array on each call; the last column is built without the third argument the
      * other three pass.
      */
     public static ContainerColumn[] getContainerColumns()
     {
          ContainerColumn[] columns =
          {
               new ContainerColumn(DSYStringPool.get(100), String.class, 24),
               new ContainerColumn(DSYStringPool.get(106), String.class, 16),
               new ContainerColumn(DSYStringPool.get(176), String.class, 8),
               new ContainerColumn(DSYStringPool.get(340), String.class)
          };
          return columns;
     }

     /**
      * The scope is ignored, so every row gets the same columns.
      */
     public ContainerColumn[] getColumns(Object scope)
     {
         return getContainerColumns();
     }

     /**
      * array needs at least four slots, and the device given to the constructor must not be null,
      * or this throws.
      */
     public void getData(Object[] array, Object scope)
     {
         array[0] = device.getId();
         array[1] = device.getTypeAsText();
         array[2] = device.getEnabled();
         array[3] = device.getStatusFormatted();
     }

     public Device getDevice()
     {
          return device;
     }
}
