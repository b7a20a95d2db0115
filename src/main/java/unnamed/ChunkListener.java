package unnamed;

/** Marks the stores MemoryManager reads engine objects from (RecordCache, ResourceCache); they name their operations differently. */
public interface ChunkListener {
}
