// Stand-in for the push SDK's HTTP service type (outside code that can't be had here): nothing calls into it.
package com.ea.eadp.http.services;

public interface HttpService
{
}
