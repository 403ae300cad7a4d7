// Stand-in for the AIR runtime's Java API (the runtime supplies the real one on a device).
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
