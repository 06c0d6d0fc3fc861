// Stand-in of the kd.bos platform, not the platform itself: a field of an entity or entry type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    /** The entity or entry type that holds the field. */
    IDataEntityType getParent();
}
