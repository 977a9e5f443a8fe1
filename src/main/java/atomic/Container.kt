package atomic

/** Types named only in ParcelUtils' abstract signatures. */
class Container

class Entry

class Node
