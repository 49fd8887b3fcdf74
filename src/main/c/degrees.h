/*
 * Degrees proxy: the geometry of one SVG figure, as read by initDegreesProxy, and the questions the
 * game screens ask about it (degrees of a pin, zone under a pin, compass angle, area centroids).
 *
 * Units. "Document units" are the figure's own units: the root <svg> width/height (its viewBox
 * mapped onto them). "Destination units" are the ones the screens pass and get back: document
 * units scaled by destWidth / refWidth and destHeight / refHeight, where ref is the intrinsic size
 * the caller gave to initDegreesProxy. Until setDestinationCoordinateSizes both are the same.
 */
#ifndef DEGREES_H
#define DEGREES_H

#include <stddef.h>
#include <pthread.h>

typedef struct {
    double x, y;
} DgPoint;

/* A closed outline: count points of DegreesProxy.points from start on. */
typedef struct {
    int start, count;
} DgRing;

/* A filled element (path, polygon, rect, ...): one or more rings and its fill rule. */
typedef struct {
    int firstRing, ringCount;
    int evenOdd;
    int zone; /* innermost element id it belongs to: its own, or the nearest group's */
    double minX, minY, maxX, maxY;
} DgShape;

/* An element id: the shapes of that element, or of all the elements inside it for a group. */
typedef struct {
    char *id;
    int *shapes;
    int shapeCount, shapeCap;
    double minX, minY, maxX, maxY;
    int hasInterior;
    DgPoint interior; /* well inside its own area (see areas), in document units */
} DgZone;

typedef struct {
    DgPoint *points;
    int pointCount, pointCap;
    DgRing *rings;
    int ringCount, ringCap;
    DgShape *shapes;
    int shapeCount, shapeCap;
    DgZone *zones;
    int zoneCount, zoneCap;
    int *areas; /* zones whose interior point shows the zone itself: the areas a pin can land on */
    int areaCount;

    double docWidth, docHeight;
    double refWidth, refHeight;
    double destWidth, destHeight;

    unsigned long long seed;
    pthread_mutex_t lock;
} DegreesProxy;

/* svg.c */
/* The array with room for need items of size bytes, its capacity doubled (from 16) as needed;
 * NULL when memory runs out, the array then left as it was. */
void *dg_grow(void *array, int *cap, int need, size_t size);
int dg_parse_svg(DegreesProxy *p, const char *text);
int dg_zone_find(const DegreesProxy *p, const char *id);

/* degrees.c */
DegreesProxy *dg_create(void);
void dg_destroy(DegreesProxy *p);
int dg_finish(DegreesProxy *p, double refWidth, double refHeight);
void dg_set_destination(DegreesProxy *p, double destWidth, double destHeight);
int dg_degrees(DegreesProxy *p, double x, double y, const int *targets, int targetCount, int coefficient);
const char *dg_zone_at(DegreesProxy *p, double x, double y);
double dg_rotation_angle(DegreesProxy *p, const int *targets, int targetCount, double x, double y, double offset);
int dg_available_areas(DegreesProxy *p, int maximum);
int dg_centroids(DegreesProxy *p, const int *targets, int targetCount, int maximum, double a, double b,
                 int withValidity, DgPoint *out, int *correct);
char *dg_zone_svg(DegreesProxy *p, const int *zones, int zoneCount, double scale);

#endif
