// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.model.PublishModel, written from its callers.
package com.telink.sig.mesh.model;

import java.io.Serializable;

public class PublishModel implements Serializable {
    public int elementAddress;
    public int modelId;
    /** publish address */
    public int address;
    public int period;
    public int ttl;
    public int credential;
    /** publish retransmit: count in bits 0-2, interval steps in bits 3-7 */
    public int transmit;

    public PublishModel(int elementAddress, int modelId, int address, int period, int ttl, int credential, int transmit) {
        this.elementAddress = elementAddress;
        this.modelId = modelId;
        this.address = address;
        this.period = period;
        this.ttl = ttl;
        this.credential = credential;
        this.transmit = transmit;
    }

    public int getTransmitCount() {
        return transmit & 0x07;
    }

    public int getTransmitInterval() {
        return (transmit >> 3) & 0x1F;
    }
}
