/*
 * Values stored as strings under the report's TAG key: 1 for VM and 2 for native out-of-memory.
 */
package net.zalvovan.crash.impl;

enum OutOfMemoryKind {

	DEFAULT_VALUE(-1),
	VM_OUT_OF_MEMORY(1),
	NATIVE_OUT_OF_MEMORY(2);

	int value;

	OutOfMemoryKind(int value){
		this.value = value;
	}

	public int getValue(){
		return this.value;
	}

}
