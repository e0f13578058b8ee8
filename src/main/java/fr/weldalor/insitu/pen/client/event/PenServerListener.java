/*
 * Empty interface with no methods; implementing it requires nothing.
 */
package fr.weldalor.insitu.pen.client.event;

public interface PenServerListener 
{
}
