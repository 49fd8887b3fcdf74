/*
 * Geometry of the degrees proxy: the answers to the game screens' questions about one figure.
 * Every entry point takes the proxy's lock, as the screens call from the UI thread and from
 * worker threads.
 */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "degrees.h"

#define DG_PI 3.14159265358979323846
#define TARGET_DEGREES 94
#define MAX_CELLS 20000

/* ---- points and shapes, in document units ---- */

static double segment_distance(double x, double y, DgPoint a, DgPoint b, DgPoint *nearest) {
    double dx = b.x - a.x, dy = b.y - a.y, len = dx * dx + dy * dy, t = 0;
    if (len > 0) {
        t = ((x - a.x) * dx + (y - a.y) * dy) / len;
        t = t < 0 ? 0 : (t > 1 ? 1 : t);
    }
    nearest->x = a.x + t * dx;
    nearest->y = a.y + t * dy;
    return hypot(x - nearest->x, y - nearest->y);
}

static int shape_contains(const DegreesProxy *p, const DgShape *s, double x, double y) {
    int r, winding = 0, crossings = 0;
    if (x < s->minX || x > s->maxX || y < s->minY || y > s->maxY) {
        return 0;
    }
    for (r = 0; r < s->ringCount; r++) {
        const DgRing *ring = &p->rings[s->firstRing + r];
        const DgPoint *pts = &p->points[ring->start];
        int i, j;
        for (i = 0, j = ring->count - 1; i < ring->count; j = i++) {
            DgPoint a = pts[j], b = pts[i];
            double side = (b.x - a.x) * (y - a.y) - (x - a.x) * (b.y - a.y);
            if (a.y <= y) {
                if (b.y > y && side > 0) {
                    winding++;
                }
            } else if (b.y <= y && side < 0) {
                winding--;
            }
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                crossings ^= 1;
            }
        }
    }
    return s->evenOdd ? crossings : winding != 0;
}

/* Distance from (x, y) to the outline of a shape, below limit; limit itself when none is closer. */
static double shape_edge_distance(const DegreesProxy *p, const DgShape *s, double x, double y, double limit,
                                  DgPoint *nearest) {
    double best = limit, bx, by;
    int r;
    bx = x < s->minX ? s->minX - x : (x > s->maxX ? x - s->maxX : 0);
    by = y < s->minY ? s->minY - y : (y > s->maxY ? y - s->maxY : 0);
    if (hypot(bx, by) >= limit) {
        return limit;
    }
    for (r = 0; r < s->ringCount; r++) {
        const DgRing *ring = &p->rings[s->firstRing + r];
        const DgPoint *pts = &p->points[ring->start];
        int i, j;
        for (i = 0, j = ring->count - 1; i < ring->count; j = i++) {
            DgPoint n;
            double d = segment_distance(x, y, pts[j], pts[i], &n);
            if (d < best) {
                best = d;
                if (nearest) {
                    *nearest = n;
                }
            }
        }
    }
    return best;
}

/* Shapes of the given zones, in a new array (duplicates are harmless). */
static int *zones_shapes(const DegreesProxy *p, const int *zones, int zoneCount, int *count) {
    int i, n = 0, *r;
    for (i = 0; i < zoneCount; i++) {
        n += p->zones[zones[i]].shapeCount;
    }
    r = malloc((size_t) (n > 0 ? n : 1) * sizeof *r);
    *count = 0;
    if (!r) {
        return NULL;
    }
    for (i = 0; i < zoneCount; i++) {
        const DgZone *z = &p->zones[zones[i]];
        if (z->shapeCount > 0) {
            memcpy(r + *count, z->shapes, (size_t) z->shapeCount * sizeof *r);
            *count += z->shapeCount;
        }
    }
    return r;
}

static int shapes_contain(const DegreesProxy *p, const int *shapes, int n, double x, double y) {
    int i;
    for (i = 0; i < n; i++) {
        if (shape_contains(p, &p->shapes[shapes[i]], x, y)) {
            return 1;
        }
    }
    return 0;
}

/* Distance from (x, y) to a set of shapes: 0 inside one, else to the nearest outline. */
static double shapes_distance(const DegreesProxy *p, const int *shapes, int n, double x, double y,
                              DgPoint *nearest) {
    double best = HUGE_VAL;
    int i;
    if (shapes_contain(p, shapes, n, x, y)) {
        return 0;
    }
    for (i = 0; i < n; i++) {
        best = shape_edge_distance(p, &p->shapes[shapes[i]], x, y, best, nearest);
    }
    return best;
}

/* Positive inside the shapes (depth), negative outside. */
static double signed_distance(const DegreesProxy *p, const int *shapes, int n, double x, double y) {
    double best = HUGE_VAL;
    int i;
    for (i = 0; i < n; i++) {
        best = shape_edge_distance(p, &p->shapes[shapes[i]], x, y, best, NULL);
    }
    return shapes_contain(p, shapes, n, x, y) ? best : -best;
}

/* ---- interior point: the point farthest inside the shapes, searched on a refining grid ---- */

typedef struct {
    double x, y, half, d, max;
} Cell;

typedef struct {
    Cell *items;
    int count, cap;
} CellHeap;

static Cell cell_make(const DegreesProxy *p, const int *shapes, int n, double x, double y, double half) {
    Cell c;
    c.x = x;
    c.y = y;
    c.half = half;
    c.d = signed_distance(p, shapes, n, x, y);
    c.max = c.d + half * sqrt(2.0);
    return c;
}

static int heap_push(CellHeap *h, Cell c) {
    int i;
    Cell *items = dg_grow(h->items, &h->cap, h->count + 1, sizeof *items);
    if (!items) {
        return 0;
    }
    h->items = items;
    i = h->count++;
    while (i > 0 && h->items[(i - 1) / 2].max < c.max) {
        h->items[i] = h->items[(i - 1) / 2];
        i = (i - 1) / 2;
    }
    h->items[i] = c;
    return 1;
}

static Cell heap_pop(CellHeap *h) {
    Cell top = h->items[0], last = h->items[--h->count];
    int i = 0;
    for (;;) {
        int child = 2 * i + 1;
        if (child >= h->count) {
            break;
        }
        if (child + 1 < h->count && h->items[child + 1].max > h->items[child].max) {
            child++;
        }
        if (h->items[child].max <= last.max) {
            break;
        }
        h->items[i] = h->items[child];
        i = child;
    }
    if (h->count > 0) {
        h->items[i] = last;
    }
    return top;
}

static void shapes_bounds(const DegreesProxy *p, const int *shapes, int n, double *b) {
    int i;
    b[0] = b[1] = HUGE_VAL;
    b[2] = b[3] = -HUGE_VAL;
    for (i = 0; i < n; i++) {
        const DgShape *s = &p->shapes[shapes[i]];
        b[0] = s->minX < b[0] ? s->minX : b[0];
        b[1] = s->minY < b[1] ? s->minY : b[1];
        b[2] = s->maxX > b[2] ? s->maxX : b[2];
        b[3] = s->maxY > b[3] ? s->maxY : b[3];
    }
}

/* Returns the depth of the point found (> 0 when it lies inside the shapes). */
static double interior_search(const DegreesProxy *p, const int *shapes, int n, DgPoint *out) {
    double b[4], w, h, size, precision, x, y;
    CellHeap heap = {NULL, 0, 0};
    Cell best;
    int popped = 0;
    if (n == 0) {
        return -HUGE_VAL;
    }
    shapes_bounds(p, shapes, n, b);
    w = b[2] - b[0];
    h = b[3] - b[1];
    best = cell_make(p, shapes, n, b[0] + w / 2, b[1] + h / 2, 0);
    size = w < h ? w : h;
    precision = (w > h ? w : h) / 1000;
    if (!(precision > 0)) {
        out->x = best.x;
        out->y = best.y;
        return best.d;
    }
    if (size < precision * 4) {
        size = precision * 4; /* a thin figure: not a cell per thickness along its length */
    }
    for (x = b[0]; x < b[2]; x += size) {
        for (y = b[1]; y < b[3]; y += size) {
            heap_push(&heap, cell_make(p, shapes, n, x + size / 2, y + size / 2, size / 2));
        }
    }
    while (heap.count > 0 && popped++ < MAX_CELLS) {
        Cell c = heap_pop(&heap);
        double q;
        if (c.d > best.d) {
            best = c;
        }
        if (c.max - best.d <= precision) {
            continue;
        }
        q = c.half / 2;
        heap_push(&heap, cell_make(p, shapes, n, c.x - q, c.y - q, q));
        heap_push(&heap, cell_make(p, shapes, n, c.x + q, c.y - q, q));
        heap_push(&heap, cell_make(p, shapes, n, c.x - q, c.y + q, q));
        heap_push(&heap, cell_make(p, shapes, n, c.x + q, c.y + q, q));
    }
    free(heap.items);
    out->x = best.x;
    out->y = best.y;
    return best.d;
}

/* A point inside the shapes, or 0 when none could be found (shapes with no area). */
static int interior_point(const DegreesProxy *p, const int *shapes, int n, DgPoint *out) {
    double depth = interior_search(p, shapes, n, out);
    int i;
    if (depth > 0) {
        return 1;
    }
    for (i = 0; i < n; i++) { /* shapes far apart: the deepest point of a single one */
        DgPoint candidate;
        double d = interior_search(p, &shapes[i], 1, &candidate);
        if (d > depth) {
            depth = d;
            *out = candidate;
        }
    }
    return depth > 0;
}

/* ---- units ---- */

static double scale_x(const DegreesProxy *p) {
    return p->destWidth / p->refWidth;
}

static double scale_y(const DegreesProxy *p) {
    return p->destHeight / p->refHeight;
}

/* The topmost shape under a point (document units) gives the zone; -1 when none. */
static int zone_at(const DegreesProxy *p, double x, double y) {
    int i;
    for (i = p->shapeCount - 1; i >= 0; i--) {
        if (shape_contains(p, &p->shapes[i], x, y)) {
            return p->shapes[i].zone;
        }
    }
    return -1;
}

static unsigned int next_random(DegreesProxy *p) {
    p->seed ^= p->seed >> 12;
    p->seed ^= p->seed << 25;
    p->seed ^= p->seed >> 27;
    return (unsigned int) ((p->seed * 2685821657736338717ULL) >> 32);
}

/* ---- life cycle ---- */

DegreesProxy *dg_create(void) {
    DegreesProxy *p = calloc(1, sizeof *p);
    if (p) {
        pthread_mutex_init(&p->lock, NULL);
        p->seed = (unsigned long long) time(NULL) * 6364136223846793005ULL ^ (unsigned long long) (size_t) p;
        if (!p->seed) {
            p->seed = 88172645463325252ULL;
        }
    }
    return p;
}

void dg_destroy(DegreesProxy *p) {
    int i;
    if (!p) {
        return;
    }
    for (i = 0; i < p->zoneCount; i++) {
        free(p->zones[i].id);
        free(p->zones[i].shapes);
    }
    free(p->zones);
    free(p->shapes);
    free(p->rings);
    free(p->points);
    free(p->areas);
    pthread_mutex_destroy(&p->lock);
    free(p);
}

/*
 * After parsing: bounds, figure size (the root's, else the size the caller gave, else the
 * bounds), the interior point of each zone, and the areas. refWidth/refHeight are the intrinsic
 * size the caller works with; they set the destination units until setDestinationCoordinateSizes.
 */
int dg_finish(DegreesProxy *p, double refWidth, double refHeight) {
    int i, j, *own;
    double all[4] = {HUGE_VAL, HUGE_VAL, -HUGE_VAL, -HUGE_VAL};
    for (i = 0; i < p->shapeCount; i++) {
        DgShape *s = &p->shapes[i];
        s->minX = s->minY = HUGE_VAL;
        s->maxX = s->maxY = -HUGE_VAL;
        for (j = 0; j < s->ringCount; j++) {
            const DgRing *ring = &p->rings[s->firstRing + j];
            int k;
            for (k = 0; k < ring->count; k++) {
                DgPoint pt = p->points[ring->start + k];
                s->minX = pt.x < s->minX ? pt.x : s->minX;
                s->minY = pt.y < s->minY ? pt.y : s->minY;
                s->maxX = pt.x > s->maxX ? pt.x : s->maxX;
                s->maxY = pt.y > s->maxY ? pt.y : s->maxY;
            }
        }
        all[0] = s->minX < all[0] ? s->minX : all[0];
        all[1] = s->minY < all[1] ? s->minY : all[1];
        all[2] = s->maxX > all[2] ? s->maxX : all[2];
        all[3] = s->maxY > all[3] ? s->maxY : all[3];
    }
    if (!(p->docWidth > 0)) {
        p->docWidth = refWidth > 0 ? refWidth : (all[2] > 0 ? all[2] : 1);
    }
    if (!(p->docHeight > 0)) {
        p->docHeight = refHeight > 0 ? refHeight : (all[3] > 0 ? all[3] : 1);
    }
    p->refWidth = refWidth > 0 ? refWidth : p->docWidth;
    p->refHeight = refHeight > 0 ? refHeight : p->docHeight;
    p->destWidth = p->refWidth;
    p->destHeight = p->refHeight;

    p->areas = malloc((size_t) (p->zoneCount > 0 ? p->zoneCount : 1) * sizeof *p->areas);
    if (!p->areas) {
        return -1;
    }
    own = malloc((size_t) (p->shapeCount > 0 ? p->shapeCount : 1) * sizeof *own);
    if (!own) {
        return -1;
    }
    for (i = 0; i < p->zoneCount; i++) {
        DgZone *z = &p->zones[i];
        double b[4];
        int ownCount = 0;
        shapes_bounds(p, z->shapes, z->shapeCount, b);
        z->minX = b[0];
        z->minY = b[1];
        z->maxX = b[2];
        z->maxY = b[3];
        /* the area of an id is what it draws outside the elements inside it that have their own
         * id; a zone hidden at its interior point by another one is no area either */
        for (j = 0; j < z->shapeCount; j++) {
            if (p->shapes[z->shapes[j]].zone == i) {
                own[ownCount++] = z->shapes[j];
            }
        }
        z->hasInterior = ownCount > 0 && interior_point(p, own, ownCount, &z->interior);
        if (z->hasInterior && zone_at(p, z->interior.x, z->interior.y) == i) {
            p->areas[p->areaCount++] = i;
        }
    }
    free(own);
    return 0;
}

/* ---- entry points ---- */

void dg_set_destination(DegreesProxy *p, double destWidth, double destHeight) {
    pthread_mutex_lock(&p->lock);
    if (destWidth > 0 && destHeight > 0) {
        p->destWidth = destWidth;
        p->destHeight = destHeight;
    }
    pthread_mutex_unlock(&p->lock);
}

/*
 * 94 inside a target shape. Outside, 94 - round(coefficient * d / diagonal), at most 93: d the
 * distance to the nearest target shape and diagonal the figure's, both in document units, so the
 * zoom has no effect. Without any target shape, d is taken as the diagonal.
 */
int dg_degrees(DegreesProxy *p, double x, double y, const int *targets, int targetCount, int coefficient) {
    int n, *shapes;
    double d, diagonal;
    pthread_mutex_lock(&p->lock);
    diagonal = hypot(p->docWidth, p->docHeight);
    shapes = zones_shapes(p, targets, targetCount, &n);
    d = (shapes && n > 0) ? shapes_distance(p, shapes, n, x / scale_x(p), y / scale_y(p), NULL) : diagonal;
    free(shapes);
    pthread_mutex_unlock(&p->lock);
    if (d <= 0) {
        return TARGET_DEGREES;
    }
    return TARGET_DEGREES - (int) fmax(1, floor(coefficient * d / diagonal + 0.5));
}

const char *dg_zone_at(DegreesProxy *p, double x, double y) {
    int zone;
    const char *id;
    pthread_mutex_lock(&p->lock);
    zone = zone_at(p, x / scale_x(p), y / scale_y(p));
    id = zone >= 0 ? p->zones[zone].id : "";
    pthread_mutex_unlock(&p->lock);
    return id;
}

/*
 * Compass: the angle in degrees of the direction from (x, y) to the nearest point of the target
 * shapes (their interior point when (x, y) is already inside), atan2(dy, dx) plus offset, in
 * destination units with y down. Never exactly 0, which the game reads as "compass not used".
 */
double dg_rotation_angle(DegreesProxy *p, const int *targets, int targetCount, double x, double y,
                         double offset) {
    int n, *shapes;
    double sx, sy, angle = offset, d;
    DgPoint target;
    pthread_mutex_lock(&p->lock);
    sx = scale_x(p);
    sy = scale_y(p);
    shapes = zones_shapes(p, targets, targetCount, &n);
    if (shapes && n > 0) {
        d = shapes_distance(p, shapes, n, x / sx, y / sy, &target);
        if (d > 0 || interior_point(p, shapes, n, &target)) {
            double dx = target.x * sx - x, dy = target.y * sy - y;
            if (dx != 0 || dy != 0) {
                angle = atan2(dy, dx) * 180 / DG_PI + offset;
            }
        }
    }
    free(shapes);
    pthread_mutex_unlock(&p->lock);
    return angle == 0 ? 360 : angle;
}

int dg_available_areas(DegreesProxy *p, int maximum) {
    int n;
    pthread_mutex_lock(&p->lock);
    n = p->areaCount;
    pthread_mutex_unlock(&p->lock);
    if (maximum < 0) {
        return 0;
    }
    return n < maximum ? n : maximum;
}

/*
 * Up to maximum points, in destination units, shuffled. The first found lies inside the target
 * zones and is flagged correct; the others are interior points of other areas, none inside a
 * target shape.
 * withValidity: (a, b) is the last pin, or negative; the area under it is left out.
 * otherwise: a is the least distance between two points, b the least width and height of an
 * area, both in destination units; negative values leave them out.
 */
int dg_centroids(DegreesProxy *p, const int *targets, int targetCount, int maximum, double a, double b,
                 int withValidity, DgPoint *out, int *correct) {
    int count = 0, n, i, *shapes, *candidates = NULL, candidateCount = 0;
    double sx, sy;
    int pinZone = -1, havePin = withValidity && a >= 0 && b >= 0;
    if (maximum <= 0) {
        return 0;
    }
    pthread_mutex_lock(&p->lock);
    sx = scale_x(p);
    sy = scale_y(p);
    if (havePin) {
        pinZone = zone_at(p, a / sx, b / sy);
    }
    shapes = zones_shapes(p, targets, targetCount, &n);
    if (!shapes) {
        pthread_mutex_unlock(&p->lock);
        return 0;
    }
    if (n > 0 && interior_point(p, shapes, n, &out[0])) {
        correct[count++] = 1;
    }
    if (p->areaCount > 0) {
        candidates = malloc((size_t) p->areaCount * sizeof *candidates);
    }
    for (i = 0; candidates && i < p->areaCount; i++) {
        const DgZone *z = &p->zones[p->areas[i]];
        int j, isTarget = 0;
        for (j = 0; j < targetCount; j++) {
            isTarget |= targets[j] == p->areas[i];
        }
        if (isTarget || shapes_contain(p, shapes, n, z->interior.x, z->interior.y)) {
            continue;
        }
        if (havePin && p->areas[i] == pinZone) {
            continue;
        }
        if (!withValidity && b >= 0 && ((z->maxX - z->minX) * sx < b || (z->maxY - z->minY) * sy < b)) {
            continue;
        }
        candidates[candidateCount++] = p->areas[i];
    }
    for (i = candidateCount - 1; i > 0; i--) {
        int j = (int) (next_random(p) % (unsigned int) (i + 1)), t = candidates[i];
        candidates[i] = candidates[j];
        candidates[j] = t;
    }
    for (i = 0; i < candidateCount && count < maximum; i++) {
        DgPoint c = p->zones[candidates[i]].interior;
        int j, far = 1;
        if (!withValidity && a >= 0) {
            for (j = 0; j < count && far; j++) {
                far = hypot((c.x - out[j].x) * sx, (c.y - out[j].y) * sy) >= a;
            }
        }
        if (far) {
            out[count] = c;
            correct[count++] = 0;
        }
    }
    for (i = count - 1; i > 0; i--) {
        int j = (int) (next_random(p) % (unsigned int) (i + 1)), tc = correct[i];
        DgPoint t = out[i];
        out[i] = out[j];
        out[j] = t;
        correct[i] = correct[j];
        correct[j] = tc;
    }
    for (i = 0; i < count; i++) {
        out[i].x *= sx;
        out[i].y *= sy;
    }
    free(candidates);
    free(shapes);
    pthread_mutex_unlock(&p->lock);
    return count;
}

/* The text r with room for need bytes; r is freed and NULL returned when memory runs out. */
static char *reserve(char *r, int *cap, size_t need) {
    char *g = dg_grow(r, cap, (int) need, 1);
    if (!g) {
        free(r);
    }
    return g;
}

/*
 * The zones as a small SVG document, one path per zone, in destination units times scale.
 * The caller frees the result.
 */
char *dg_zone_svg(DegreesProxy *p, const int *zones, int zoneCount, double scale) {
    int cap = 256;
    size_t len = 0;
    char *r = malloc(cap);
    int i, j, k;
    double sx, sy;
    if (!r) {
        return NULL;
    }
    pthread_mutex_lock(&p->lock);
    sx = scale_x(p) * scale;
    sy = scale_y(p) * scale;
    len = (size_t) sprintf(r, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%.2f\" height=\"%.2f\">",
                           p->docWidth * sx, p->docHeight * sy);
    for (i = 0; i < zoneCount && r; i++) {
        const DgZone *z = &p->zones[zones[i]];
        const char *c;
        for (j = 0; j < i && zones[j] != zones[i]; j++) {
        }
        if (j < i) {
            continue; /* named twice */
        }
        /* room for the id (escaped) and one point (two numbers) at a time */
        for (c = z->id, k = 64; *c; c++) {
            k += 6;
        }
        r = reserve(r, &cap, len + (size_t) k + 1);
        if (!r) {
            break;
        }
        len += (size_t) sprintf(r + len, "<path id=\"");
        for (c = z->id; *c; c++) {
            const char *e = *c == '&' ? "&amp;" : *c == '<' ? "&lt;" : *c == '>' ? "&gt;" : *c == '"' ? "&quot;" : NULL;
            if (e) {
                len += (size_t) sprintf(r + len, "%s", e);
            } else {
                r[len++] = *c;
            }
        }
        len += (size_t) sprintf(r + len, "\" d=\"");
        for (j = 0; j < z->shapeCount && r; j++) {
            const DgShape *s = &p->shapes[z->shapes[j]];
            int ri;
            for (ri = 0; ri < s->ringCount && r; ri++) {
                const DgRing *ring = &p->rings[s->firstRing + ri];
                for (k = 0; k < ring->count; k++) {
                    DgPoint pt = p->points[ring->start + k];
                    r = reserve(r, &cap, len + 97);
                    if (!r) {
                        break;
                    }
                    len += (size_t) sprintf(r + len, "%s%.2f,%.2f", k == 0 ? "M" : " L", pt.x * sx, pt.y * sy);
                }
                if (r) {
                    len += (size_t) sprintf(r + len, " Z ");
                }
            }
        }
        if (r) {
            len += (size_t) sprintf(r + len, "\"/>");
        }
    }
    if (r) {
        r = reserve(r, &cap, len + 8);
    }
    if (r) {
        sprintf(r + len, "</svg>");
    }
    pthread_mutex_unlock(&p->lock);
    return r;
}
