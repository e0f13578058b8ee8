/*
 * Empty base interface that ServerListener extends; declares no methods.
 */
package fr.weldalor.insitu.pen.client.event;

public interface ServerEventListener 
{
}
