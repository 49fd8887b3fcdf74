/*
 * SVG reader of the degrees proxy. It keeps the filled shapes (path, polygon, polyline, rect,
 * circle, ellipse) that carry an id, or sit in a group that carries one, flattened to polygons in
 * document units with every enclosing transform applied. Content that is not drawn (defs,
 * clipPath, mask, symbol, ...) and elements with display none are skipped.
 */
#include <math.h>
#include <stdlib.h>
#include <string.h>

#include "degrees.h"

#define DG_PI 3.14159265358979323846
#define CURVE_STEPS 16
#define ELLIPSE_STEPS 64
#define MAX_ATTRS 64

typedef struct {
    double a, b, c, d, e, f;
} Matrix;

typedef struct {
    Matrix ctm;
    int zone;
    int evenOdd;
    int skip;
} Frame;

typedef struct {
    char name[32];
    char *value;
} Attr;

typedef struct {
    Attr items[MAX_ATTRS];
    int count;
} AttrList;

static const Matrix IDENTITY = {1, 0, 0, 1, 0, 0};

static int is_space(char c) {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || c == '\v';
}

static int is_digit(char c) {
    return c >= '0' && c <= '9';
}

static int is_alpha(char c) {
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
}

static char *copy_string(const char *s, size_t n) {
    char *r = malloc(n + 1);
    if (r) {
        memcpy(r, s, n);
        r[n] = 0;
    }
    return r;
}

void *dg_grow(void *array, int *cap, int need, size_t size) {
    int n;
    void *r;
    if (need <= *cap) {
        return array;
    }
    n = *cap ? *cap : 16;
    while (n < need) {
        n *= 2;
    }
    r = realloc(array, (size_t) n * size);
    if (r) {
        *cap = n;
    }
    return r;
}

/* m x n: applies n first, then m. */
static Matrix mat_mul(Matrix m, Matrix n) {
    Matrix r;
    r.a = m.a * n.a + m.c * n.b;
    r.b = m.b * n.a + m.d * n.b;
    r.c = m.a * n.c + m.c * n.d;
    r.d = m.b * n.c + m.d * n.d;
    r.e = m.a * n.e + m.c * n.f + m.e;
    r.f = m.b * n.e + m.d * n.f + m.f;
    return r;
}

static const char *skip_separators(const char *s) {
    while (*s && (is_space(*s) || *s == ',')) {
        s++;
    }
    return s;
}

/* Reads one number at s (no separators before it). Returns the position after it, or NULL. */
static const char *scan_number(const char *s, double *out) {
    const char *p = s;
    double v = 0, fraction = 0, scale = 1;
    int negative = 0, digits = 0;
    if (*p == '+' || *p == '-') {
        negative = *p == '-';
        p++;
    }
    while (is_digit(*p)) {
        v = v * 10 + (*p - '0');
        p++;
        digits++;
    }
    if (*p == '.') {
        p++;
        while (is_digit(*p)) {
            fraction = fraction * 10 + (*p - '0');
            scale *= 10;
            p++;
            digits++;
        }
        v += fraction / scale;
    }
    if (!digits) {
        return NULL;
    }
    if ((*p == 'e' || *p == 'E')
        && (is_digit(p[1]) || ((p[1] == '+' || p[1] == '-') && is_digit(p[2])))) {
        int exponentNegative = 0, exponent = 0;
        p++;
        if (*p == '+' || *p == '-') {
            exponentNegative = *p == '-';
            p++;
        }
        while (is_digit(*p)) {
            if (exponent < 400) {
                exponent = exponent * 10 + (*p - '0');
            }
            p++;
        }
        v *= pow(10.0, exponentNegative ? -exponent : exponent);
    }
    *out = negative ? -v : v;
    return p;
}

/* Skips separators, then reads a number. Returns 0 when there is none. */
static int next_number(const char **s, double *out) {
    const char *p = scan_number(skip_separators(*s), out);
    if (!p) {
        return 0;
    }
    *s = p;
    return 1;
}

/* Arc flags may be written without separators ("a1 1 0 00 5 5"). */
static int next_flag(const char **s, int *out) {
    const char *p = skip_separators(*s);
    if (*p != '0' && *p != '1') {
        return 0;
    }
    *out = *p == '1';
    *s = p + 1;
    return 1;
}

static const char *attr_get(const AttrList *attrs, const char *name) {
    int i;
    for (i = 0; i < attrs->count; i++) {
        if (strcmp(attrs->items[i].name, name) == 0) {
            return attrs->items[i].value;
        }
    }
    return NULL;
}

static double attr_number(const AttrList *attrs, const char *name, double fallback) {
    const char *v = attr_get(attrs, name);
    double r;
    if (v && scan_number(skip_separators(v), &r)) {
        return r;
    }
    return fallback;
}

/* The value of one property of a style attribute ("fill-rule:evenodd; ..."), copied to out. */
static int style_get(const char *style, const char *property, char *out, size_t cap) {
    size_t len = strlen(property);
    const char *s = style;
    while (s && *s) {
        while (is_space(*s) || *s == ';') {
            s++;
        }
        if (strncmp(s, property, len) == 0) {
            const char *v = s + len;
            while (is_space(*v)) {
                v++;
            }
            if (*v == ':') {
                size_t n = 0;
                v++;
                while (is_space(*v)) {
                    v++;
                }
                while (v[n] && v[n] != ';' && n + 1 < cap) {
                    n++;
                }
                while (n > 0 && is_space(v[n - 1])) {
                    n--;
                }
                memcpy(out, v, n);
                out[n] = 0;
                return 1;
            }
        }
        s = strchr(s, ';');
    }
    return 0;
}

/* A presentation property, given as attribute or in the style attribute (which wins). */
static int property_get(const AttrList *attrs, const char *name, char *out, size_t cap) {
    const char *style = attr_get(attrs, "style");
    const char *v;
    if (style && style_get(style, name, out, cap)) {
        return 1;
    }
    v = attr_get(attrs, name);
    if (v) {
        size_t n = strlen(v);
        if (n >= cap) {
            n = cap - 1;
        }
        memcpy(out, v, n);
        out[n] = 0;
        return 1;
    }
    return 0;
}

/* A length in user units: px, pt, pc, in, cm and mm are converted at 96 per inch. */
static int parse_length(const char *v, double *out) {
    const char *p;
    double n;
    if (!v || !(p = scan_number(skip_separators(v), &n))) {
        return 0;
    }
    while (is_space(*p)) {
        p++;
    }
    if (*p == '%') {
        return 0;
    } else if (strncmp(p, "pt", 2) == 0) {
        n *= 96.0 / 72.0;
    } else if (strncmp(p, "pc", 2) == 0) {
        n *= 16.0;
    } else if (strncmp(p, "in", 2) == 0) {
        n *= 96.0;
    } else if (strncmp(p, "cm", 2) == 0) {
        n *= 96.0 / 2.54;
    } else if (strncmp(p, "mm", 2) == 0) {
        n *= 96.0 / 25.4;
    }
    *out = n;
    return 1;
}

static Matrix parse_transform(const char *s) {
    Matrix result = IDENTITY;
    while (s && *s) {
        char name[16];
        size_t n = 0;
        double v[6];
        int count = 0;
        Matrix t = IDENTITY;
        s = skip_separators(s);
        while (is_alpha(*s)) {
            if (n + 1 < sizeof name) {
                name[n++] = *s;
            }
            s++;
        }
        name[n] = 0;
        while (is_space(*s)) {
            s++;
        }
        if (n == 0 || *s != '(') {
            break;
        }
        s++;
        while (count < 6 && next_number(&s, &v[count])) {
            count++;
        }
        s = strchr(s, ')');
        if (!s) {
            break;
        }
        s++;
        if (strcmp(name, "matrix") == 0 && count == 6) {
            t.a = v[0];
            t.b = v[1];
            t.c = v[2];
            t.d = v[3];
            t.e = v[4];
            t.f = v[5];
        } else if (strcmp(name, "translate") == 0 && count >= 1) {
            t.e = v[0];
            t.f = count > 1 ? v[1] : 0;
        } else if (strcmp(name, "scale") == 0 && count >= 1) {
            t.a = v[0];
            t.d = count > 1 ? v[1] : v[0];
        } else if (strcmp(name, "rotate") == 0 && count >= 1) {
            double r = v[0] * DG_PI / 180;
            t.a = cos(r);
            t.b = sin(r);
            t.c = -sin(r);
            t.d = cos(r);
            if (count >= 3) {
                Matrix to = IDENTITY, back = IDENTITY;
                to.e = v[1];
                to.f = v[2];
                back.e = -v[1];
                back.f = -v[2];
                t = mat_mul(mat_mul(to, t), back);
            }
        } else if (strcmp(name, "skewX") == 0 && count >= 1) {
            t.c = tan(v[0] * DG_PI / 180);
        } else if (strcmp(name, "skewY") == 0 && count >= 1) {
            t.b = tan(v[0] * DG_PI / 180);
        }
        result = mat_mul(result, t);
    }
    return result;
}

/* ---- building rings and shapes ---- */

typedef struct {
    DegreesProxy *p;
    Matrix m;
    int ringStart; /* first point of the open ring, -1 when none */
    int firstRing;
    int failed;
} Builder;

static void ring_point(Builder *b, double x, double y) {
    DegreesProxy *p = b->p;
    DgPoint *pts;
    if (b->ringStart < 0) {
        b->ringStart = p->pointCount;
    }
    pts = dg_grow(p->points, &p->pointCap, p->pointCount + 1, sizeof *pts);
    if (!pts) {
        b->failed = 1;
        return;
    }
    p->points = pts;
    pts[p->pointCount].x = b->m.a * x + b->m.c * y + b->m.e;
    pts[p->pointCount].y = b->m.b * x + b->m.d * y + b->m.f;
    p->pointCount++;
}

/* Closes the open ring. Rings of fewer than 3 points enclose nothing and are dropped. */
static void ring_end(Builder *b) {
    DegreesProxy *p = b->p;
    int start = b->ringStart, count;
    DgRing *rings;
    if (start < 0) {
        return;
    }
    b->ringStart = -1;
    count = p->pointCount - start;
    if (count >= 2 && p->points[start].x == p->points[p->pointCount - 1].x
        && p->points[start].y == p->points[p->pointCount - 1].y) {
        count--;
    }
    if (count < 3) {
        p->pointCount = start;
        return;
    }
    p->pointCount = start + count;
    rings = dg_grow(p->rings, &p->ringCap, p->ringCount + 1, sizeof *rings);
    if (!rings) {
        b->failed = 1;
        p->pointCount = start;
        return;
    }
    p->rings = rings;
    rings[p->ringCount].start = start;
    rings[p->ringCount].count = count;
    p->ringCount++;
}

static void zone_add_shape(DgZone *z, int shape) {
    int *shapes;
    if (z->shapeCount > 0 && z->shapes[z->shapeCount - 1] == shape) {
        return;
    }
    shapes = dg_grow(z->shapes, &z->shapeCap, z->shapeCount + 1, sizeof *shapes);
    if (shapes) {
        z->shapes = shapes;
        z->shapes[z->shapeCount++] = shape;
    }
}

int dg_zone_find(const DegreesProxy *p, const char *id) {
    int i;
    for (i = 0; i < p->zoneCount; i++) {
        if (strcmp(p->zones[i].id, id) == 0) {
            return i;
        }
    }
    return -1;
}

static int zone_get(DegreesProxy *p, const char *id) {
    int i = dg_zone_find(p, id);
    DgZone *zones;
    if (i >= 0) {
        return i;
    }
    zones = dg_grow(p->zones, &p->zoneCap, p->zoneCount + 1, sizeof *zones);
    if (!zones) {
        return -1;
    }
    p->zones = zones;
    memset(&zones[p->zoneCount], 0, sizeof *zones);
    zones[p->zoneCount].id = copy_string(id, strlen(id));
    if (!zones[p->zoneCount].id) {
        return -1;
    }
    return p->zoneCount++;
}

/* Turns the rings built since b->firstRing into one shape of every zone in frames[0..depth]. */
static void shape_end(Builder *b, const Frame *frames, int depth, int evenOdd) {
    DegreesProxy *p = b->p;
    DgShape *shapes, *s;
    int i, index;
    ring_end(b);
    if (p->ringCount == b->firstRing) {
        return;
    }
    shapes = dg_grow(p->shapes, &p->shapeCap, p->shapeCount + 1, sizeof *shapes);
    if (!shapes) {
        p->ringCount = b->firstRing;
        return;
    }
    p->shapes = shapes;
    index = p->shapeCount++;
    s = &shapes[index];
    s->firstRing = b->firstRing;
    s->ringCount = p->ringCount - b->firstRing;
    s->evenOdd = evenOdd;
    s->zone = frames[depth].zone;
    for (i = 0; i <= depth; i++) {
        if (frames[i].zone >= 0) {
            zone_add_shape(&p->zones[frames[i].zone], index);
        }
    }
}

/* ---- shapes ---- */

static void cubic_to(Builder *b, double x0, double y0, double x1, double y1, double x2, double y2,
                     double x3, double y3) {
    int i;
    for (i = 1; i <= CURVE_STEPS; i++) {
        double t = (double) i / CURVE_STEPS, u = 1 - t;
        ring_point(b, u * u * u * x0 + 3 * u * u * t * x1 + 3 * u * t * t * x2 + t * t * t * x3,
                   u * u * u * y0 + 3 * u * u * t * y1 + 3 * u * t * t * y2 + t * t * t * y3);
    }
}

static void quad_to(Builder *b, double x0, double y0, double x1, double y1, double x2, double y2) {
    int i;
    for (i = 1; i <= CURVE_STEPS; i++) {
        double t = (double) i / CURVE_STEPS, u = 1 - t;
        ring_point(b, u * u * x0 + 2 * u * t * x1 + t * t * x2, u * u * y0 + 2 * u * t * y1 + t * t * y2);
    }
}

static double vector_angle(double ux, double uy, double vx, double vy) {
    return atan2(ux * vy - uy * vx, ux * vx + uy * vy);
}

/* Elliptical arc, from the endpoint form of the SVG specification (implementation notes). */
static void arc_to(Builder *b, double x1, double y1, double rx, double ry, double rotation, int large,
                   int sweep, double x2, double y2) {
    double phi, cp, sp, dx2, dy2, x1p, y1p, lambda, num, den, coef, cxp, cyp, cx, cy;
    double ux, uy, vx, vy, theta, delta;
    int i, n;
    if (x1 == x2 && y1 == y2) {
        return;
    }
    rx = fabs(rx);
    ry = fabs(ry);
    if (rx == 0 || ry == 0) {
        ring_point(b, x2, y2);
        return;
    }
    phi = rotation * DG_PI / 180;
    cp = cos(phi);
    sp = sin(phi);
    dx2 = (x1 - x2) / 2;
    dy2 = (y1 - y2) / 2;
    x1p = cp * dx2 + sp * dy2;
    y1p = -sp * dx2 + cp * dy2;
    lambda = x1p * x1p / (rx * rx) + y1p * y1p / (ry * ry);
    if (lambda > 1) {
        rx *= sqrt(lambda);
        ry *= sqrt(lambda);
    }
    num = rx * rx * ry * ry - rx * rx * y1p * y1p - ry * ry * x1p * x1p;
    den = rx * rx * y1p * y1p + ry * ry * x1p * x1p;
    coef = (num <= 0 || den == 0) ? 0 : sqrt(num / den);
    if (large == sweep) {
        coef = -coef;
    }
    cxp = coef * rx * y1p / ry;
    cyp = -coef * ry * x1p / rx;
    cx = cp * cxp - sp * cyp + (x1 + x2) / 2;
    cy = sp * cxp + cp * cyp + (y1 + y2) / 2;
    ux = (x1p - cxp) / rx;
    uy = (y1p - cyp) / ry;
    vx = (-x1p - cxp) / rx;
    vy = (-y1p - cyp) / ry;
    theta = vector_angle(1, 0, ux, uy);
    delta = vector_angle(ux, uy, vx, vy);
    if (!sweep && delta > 0) {
        delta -= 2 * DG_PI;
    } else if (sweep && delta < 0) {
        delta += 2 * DG_PI;
    }
    n = (int) ceil(fabs(delta) / (DG_PI / 16));
    if (n < 1) {
        n = 1;
    }
    for (i = 1; i <= n; i++) {
        double t = theta + delta * i / n;
        ring_point(b, cx + rx * cos(t) * cp - ry * sin(t) * sp, cy + rx * cos(t) * sp + ry * sin(t) * cp);
    }
}

/* Path data: M L H V C S Q T A Z, absolute and relative; curves and arcs are flattened. */
static void add_path(Builder *b, const char *d) {
    double cx = 0, cy = 0, sx = 0, sy = 0, lx = 0, ly = 0; /* current, subpath start, last control */
    char command = 0, previous = 0;
    const char *s = d;
    for (;;) {
        double v[7];
        int relative, large = 0, sweep = 0;
        char upper;
        s = skip_separators(s);
        if (!*s) {
            break;
        }
        if (is_alpha(*s)) {
            command = *s++;
        } else if (command == 0 || command == 'Z' || command == 'z') {
            break;
        }
        relative = command >= 'a' && command <= 'z';
        upper = relative ? (char) (command - 'a' + 'A') : command;
        if (upper == 'Z') {
            ring_end(b);
            cx = sx;
            cy = sy;
            previous = 'Z';
            continue;
        }
        if (upper != 'M' && b->ringStart < 0) {
            ring_point(b, cx, cy); /* drawing on after a Z starts a new ring at the current point */
        }
        switch (upper) {
            case 'M':
                if (!next_number(&s, &v[0]) || !next_number(&s, &v[1])) {
                    goto done;
                }
                ring_end(b);
                cx = relative ? cx + v[0] : v[0];
                cy = relative ? cy + v[1] : v[1];
                sx = cx;
                sy = cy;
                ring_point(b, cx, cy);
                command = relative ? 'l' : 'L';
                break;
            case 'L':
                if (!next_number(&s, &v[0]) || !next_number(&s, &v[1])) {
                    goto done;
                }
                cx = relative ? cx + v[0] : v[0];
                cy = relative ? cy + v[1] : v[1];
                ring_point(b, cx, cy);
                break;
            case 'H':
                if (!next_number(&s, &v[0])) {
                    goto done;
                }
                cx = relative ? cx + v[0] : v[0];
                ring_point(b, cx, cy);
                break;
            case 'V':
                if (!next_number(&s, &v[0])) {
                    goto done;
                }
                cy = relative ? cy + v[0] : v[0];
                ring_point(b, cx, cy);
                break;
            case 'C':
            case 'S': {
                double x1, y1;
                int i, n = upper == 'C' ? 6 : 4;
                for (i = 0; i < n; i++) {
                    if (!next_number(&s, &v[i])) {
                        goto done;
                    }
                    if (relative) {
                        v[i] += (i % 2 == 0) ? cx : cy;
                    }
                }
                if (upper == 'S') {
                    memmove(&v[2], &v[0], 4 * sizeof v[0]);
                    x1 = (previous == 'C' || previous == 'S') ? 2 * cx - lx : cx;
                    y1 = (previous == 'C' || previous == 'S') ? 2 * cy - ly : cy;
                } else {
                    x1 = v[0];
                    y1 = v[1];
                }
                cubic_to(b, cx, cy, x1, y1, v[2], v[3], v[4], v[5]);
                lx = v[2];
                ly = v[3];
                cx = v[4];
                cy = v[5];
                break;
            }
            case 'Q':
            case 'T': {
                int i, n = upper == 'Q' ? 4 : 2;
                for (i = 0; i < n; i++) {
                    if (!next_number(&s, &v[i])) {
                        goto done;
                    }
                    if (relative) {
                        v[i] += (i % 2 == 0) ? cx : cy;
                    }
                }
                if (upper == 'T') {
                    v[2] = v[0];
                    v[3] = v[1];
                    v[0] = (previous == 'Q' || previous == 'T') ? 2 * cx - lx : cx;
                    v[1] = (previous == 'Q' || previous == 'T') ? 2 * cy - ly : cy;
                }
                quad_to(b, cx, cy, v[0], v[1], v[2], v[3]);
                lx = v[0];
                ly = v[1];
                cx = v[2];
                cy = v[3];
                break;
            }
            case 'A':
                if (!next_number(&s, &v[0]) || !next_number(&s, &v[1]) || !next_number(&s, &v[2])
                    || !next_flag(&s, &large) || !next_flag(&s, &sweep)
                    || !next_number(&s, &v[3]) || !next_number(&s, &v[4])) {
                    goto done;
                }
                if (relative) {
                    v[3] += cx;
                    v[4] += cy;
                }
                arc_to(b, cx, cy, v[0], v[1], v[2], large, sweep, v[3], v[4]);
                cx = v[3];
                cy = v[4];
                break;
            default:
                goto done;
        }
        previous = upper;
    }
done:
    ring_end(b);
}

static void add_points(Builder *b, const char *s) {
    double x, y;
    while (next_number(&s, &x) && next_number(&s, &y)) {
        ring_point(b, x, y);
    }
    ring_end(b);
}

static void add_ellipse(Builder *b, double cx, double cy, double rx, double ry) {
    int i;
    if (rx <= 0 || ry <= 0) {
        return;
    }
    for (i = 0; i < ELLIPSE_STEPS; i++) {
        double t = 2 * DG_PI * i / ELLIPSE_STEPS;
        ring_point(b, cx + rx * cos(t), cy + ry * sin(t));
    }
    ring_end(b);
}

static void add_rect(Builder *b, const AttrList *attrs) {
    double x = attr_number(attrs, "x", 0), y = attr_number(attrs, "y", 0);
    double w = attr_number(attrs, "width", 0), h = attr_number(attrs, "height", 0);
    if (w <= 0 || h <= 0) {
        return;
    }
    ring_point(b, x, y);
    ring_point(b, x + w, y);
    ring_point(b, x + w, y + h);
    ring_point(b, x, y + h);
    ring_end(b);
}

/* ---- document ---- */

/* The root <svg>: figure size from width and height (else the viewBox's), viewBox mapped onto it. */
static Matrix root_viewport(DegreesProxy *p, const AttrList *attrs) {
    Matrix m = IDENTITY;
    double w = 0, h = 0, vb[4];
    int hasW = parse_length(attr_get(attrs, "width"), &w) && w > 0;
    int hasH = parse_length(attr_get(attrs, "height"), &h) && h > 0;
    const char *viewBox = attr_get(attrs, "viewBox");
    int hasViewBox = 0;
    if (viewBox) {
        const char *s = viewBox;
        hasViewBox = next_number(&s, &vb[0]) && next_number(&s, &vb[1]) && next_number(&s, &vb[2])
                     && next_number(&s, &vb[3]) && vb[2] > 0 && vb[3] > 0;
    }
    if (hasViewBox) {
        const char *par = attr_get(attrs, "preserveAspectRatio");
        double sx, sy, ax = 0.5, ay = 0.5;
        if (!hasW || !hasH) { /* as the drawing side does: no absolute size, the viewBox's */
            w = vb[2];
            h = vb[3];
        }
        sx = w / vb[2];
        sy = h / vb[3];
        if (!par || strstr(par, "none") == NULL) {
            double s = (par && strstr(par, "slice")) ? (sx > sy ? sx : sy) : (sx < sy ? sx : sy);
            if (par && strstr(par, "xMin")) {
                ax = 0;
            } else if (par && strstr(par, "xMax")) {
                ax = 1;
            }
            if (par && strstr(par, "YMin")) {
                ay = 0;
            } else if (par && strstr(par, "YMax")) {
                ay = 1;
            }
            sx = sy = s;
        }
        m.a = sx;
        m.d = sy;
        m.e = -vb[0] * sx + ax * (w - vb[2] * sx);
        m.f = -vb[1] * sy + ay * (h - vb[3] * sy);
    }
    p->docWidth = hasW || hasViewBox ? w : 0;
    p->docHeight = hasH || hasViewBox ? h : 0;
    return m;
}

static int is_hidden_container(const char *name) {
    static const char *names[] = {"defs", "clipPath", "mask", "symbol", "pattern", "marker", "linearGradient",
                                  "radialGradient", "filter", "style", "script", "metadata", "title", "desc",
                                  "text", "foreignObject", NULL};
    int i;
    for (i = 0; names[i]; i++) {
        if (strcmp(name, names[i]) == 0) {
            return 1;
        }
    }
    return 0;
}

/* Decodes the predefined and numeric character references of an attribute value. */
static char *decode_value(const char *s, size_t n) {
    char *r = malloc(n + 1), *o = r;
    size_t i = 0;
    if (!r) {
        return NULL;
    }
    while (i < n) {
        if (s[i] == '&') {
            const char *semi = memchr(s + i, ';', n - i);
            size_t len = semi ? (size_t) (semi - (s + i)) + 1 : 0;
            unsigned long code = 0;
            if (len == 5 && strncmp(s + i, "&amp;", 5) == 0) {
                code = '&';
            } else if (len == 4 && strncmp(s + i, "&lt;", 4) == 0) {
                code = '<';
            } else if (len == 4 && strncmp(s + i, "&gt;", 4) == 0) {
                code = '>';
            } else if (len == 6 && strncmp(s + i, "&quot;", 6) == 0) {
                code = '"';
            } else if (len == 6 && strncmp(s + i, "&apos;", 6) == 0) {
                code = '\'';
            } else if (len > 3 && s[i + 1] == '#') {
                code = (s[i + 2] == 'x' || s[i + 2] == 'X') ? strtoul(s + i + 3, NULL, 16)
                                                            : strtoul(s + i + 2, NULL, 10);
            }
            if (code > 0 && code < 0x110000) {
                if (code < 0x80) {
                    *o++ = (char) code;
                } else if (code < 0x800) {
                    *o++ = (char) (0xC0 | (code >> 6));
                    *o++ = (char) (0x80 | (code & 0x3F));
                } else if (code < 0x10000) {
                    *o++ = (char) (0xE0 | (code >> 12));
                    *o++ = (char) (0x80 | ((code >> 6) & 0x3F));
                    *o++ = (char) (0x80 | (code & 0x3F));
                } else {
                    *o++ = (char) (0xF0 | (code >> 18));
                    *o++ = (char) (0x80 | ((code >> 12) & 0x3F));
                    *o++ = (char) (0x80 | ((code >> 6) & 0x3F));
                    *o++ = (char) (0x80 | (code & 0x3F));
                }
                i += len;
                continue;
            }
        }
        *o++ = s[i++];
    }
    *o = 0;
    return r;
}

static void attrs_free(AttrList *attrs) {
    int i;
    for (i = 0; i < attrs->count; i++) {
        free(attrs->items[i].value);
    }
    attrs->count = 0;
}

/* Reads a start tag after '<': its local name and attributes. Returns the position after '>'. */
static const char *read_tag(const char *s, char *name, size_t cap, AttrList *attrs, int *selfClosing) {
    size_t n = 0;
    attrs->count = 0;
    *selfClosing = 0;
    while (*s && !is_space(*s) && *s != '>' && *s != '/') {
        if (*s == ':') {
            n = 0; /* keep the local name of a prefixed element */
        } else if (n + 1 < cap) {
            name[n++] = *s;
        }
        s++;
    }
    name[n] = 0;
    for (;;) {
        const char *attrName;
        size_t attrLen;
        char quote;
        const char *value;
        while (is_space(*s)) {
            s++;
        }
        if (!*s) {
            return s;
        }
        if (*s == '>') {
            return s + 1;
        }
        if (*s == '/') {
            *selfClosing = 1;
            s++;
            continue;
        }
        attrName = s;
        while (*s && !is_space(*s) && *s != '=' && *s != '>' && *s != '/') {
            s++;
        }
        attrLen = (size_t) (s - attrName);
        while (is_space(*s)) {
            s++;
        }
        if (*s != '=') {
            continue; /* attribute without value */
        }
        s++;
        while (is_space(*s)) {
            s++;
        }
        quote = *s;
        if (quote != '"' && quote != '\'') {
            continue;
        }
        value = ++s;
        while (*s && *s != quote) {
            s++;
        }
        if (attrs->count < MAX_ATTRS && attrLen < sizeof attrs->items[0].name) {
            Attr *a = &attrs->items[attrs->count];
            memcpy(a->name, attrName, attrLen);
            a->name[attrLen] = 0;
            a->value = decode_value(value, (size_t) (s - value));
            if (a->value) {
                attrs->count++;
            }
        }
        if (*s) {
            s++;
        }
    }
}

/* Skips a markup declaration "<!...>", with its internal subset in brackets. */
static const char *skip_declaration(const char *s) {
    int depth = 0;
    char quote = 0;
    for (; *s; s++) {
        if (quote) {
            if (*s == quote) {
                quote = 0;
            }
        } else if (*s == '"' || *s == '\'') {
            quote = *s;
        } else if (*s == '[') {
            depth++;
        } else if (*s == ']') {
            depth--;
        } else if (*s == '>' && depth <= 0) {
            return s + 1;
        }
    }
    return s;
}

static const char *skip_past(const char *s, const char *marker) {
    const char *e = strstr(s, marker);
    return e ? e + strlen(marker) : s + strlen(s);
}

static void handle_shape(DegreesProxy *p, const char *name, const AttrList *attrs, const Frame *frames,
                         int depth) {
    Builder b;
    b.p = p;
    b.m = frames[depth].ctm;
    b.ringStart = -1;
    b.firstRing = p->ringCount;
    b.failed = 0;
    if (strcmp(name, "path") == 0) {
        const char *d = attr_get(attrs, "d");
        if (d) {
            add_path(&b, d);
        }
    } else if (strcmp(name, "polygon") == 0 || strcmp(name, "polyline") == 0) {
        const char *points = attr_get(attrs, "points");
        if (points) {
            add_points(&b, points);
        }
    } else if (strcmp(name, "rect") == 0) {
        add_rect(&b, attrs);
    } else if (strcmp(name, "circle") == 0) {
        double r = attr_number(attrs, "r", 0);
        add_ellipse(&b, attr_number(attrs, "cx", 0), attr_number(attrs, "cy", 0), r, r);
    } else if (strcmp(name, "ellipse") == 0) {
        add_ellipse(&b, attr_number(attrs, "cx", 0), attr_number(attrs, "cy", 0), attr_number(attrs, "rx", 0),
                    attr_number(attrs, "ry", 0));
    } else {
        return;
    }
    ring_end(&b);
    if (b.failed) {
        p->ringCount = b.firstRing;
        return;
    }
    shape_end(&b, frames, depth, frames[depth].evenOdd);
}

/*
 * Reads the document into p. Returns 0 when it holds an <svg> element, -1 otherwise.
 */
int dg_parse_svg(DegreesProxy *p, const char *text) {
    const char *s = text;
    Frame *frames = NULL;
    int depth = -1, cap = 0, haveRoot = 0;
    AttrList attrs;
    attrs.count = 0;
    while (*s) {
        char name[32];
        int selfClosing, isRoot = 0;
        Frame frame;
        const Frame *parent;
        char value[32];
        const char *id;
        if (*s != '<') {
            s++;
            continue;
        }
        if (strncmp(s, "<!--", 4) == 0) {
            s = skip_past(s + 4, "-->");
            continue;
        }
        if (strncmp(s, "<![CDATA[", 9) == 0) {
            s = skip_past(s + 9, "]]>");
            continue;
        }
        if (strncmp(s, "<?", 2) == 0) {
            s = skip_past(s + 2, "?>");
            continue;
        }
        if (strncmp(s, "<!", 2) == 0) {
            s = skip_declaration(s + 2);
            continue;
        }
        if (s[1] == '/') {
            s = skip_past(s + 2, ">");
            if (depth >= 0) {
                depth--;
            }
            continue;
        }
        s = read_tag(s + 1, name, sizeof name, &attrs, &selfClosing);

        parent = depth >= 0 ? &frames[depth] : NULL;
        frame.ctm = parent ? parent->ctm : IDENTITY;
        frame.zone = parent ? parent->zone : -1;
        frame.evenOdd = parent ? parent->evenOdd : 0;
        frame.skip = parent ? parent->skip : 0;
        if (strcmp(name, "svg") == 0 && !haveRoot) {
            haveRoot = isRoot = 1;
            frame.ctm = mat_mul(frame.ctm, root_viewport(p, &attrs));
        } else {
            if (strcmp(name, "svg") == 0) {
                Matrix t = IDENTITY;
                t.e = attr_number(&attrs, "x", 0);
                t.f = attr_number(&attrs, "y", 0);
                frame.ctm = mat_mul(frame.ctm, t);
            }
            if (attr_get(&attrs, "transform")) {
                frame.ctm = mat_mul(frame.ctm, parse_transform(attr_get(&attrs, "transform")));
            }
        }
        if (is_hidden_container(name)
            || (property_get(&attrs, "display", value, sizeof value) && strcmp(value, "none") == 0)) {
            frame.skip = 1;
        }
        if (property_get(&attrs, "fill-rule", value, sizeof value)) {
            frame.evenOdd = strcmp(value, "evenodd") == 0;
        }
        id = attr_get(&attrs, "id");
        if (!frame.skip && id && *id && haveRoot && !isRoot) { /* the root's id names no area */
            int zone = zone_get(p, id);
            if (zone >= 0) {
                frame.zone = zone;
            }
        }

        {
            Frame *grown = dg_grow(frames, &cap, depth + 2, sizeof *frames);
            if (!grown) {
                attrs_free(&attrs);
                break;
            }
            frames = grown;
        }
        frames[depth + 1] = frame;
        if (!frame.skip && frame.zone >= 0) {
            handle_shape(p, name, &attrs, frames, depth + 1);
        }
        if (!selfClosing) {
            depth++;
        }
        attrs_free(&attrs);
    }
    free(frames);
    return haveRoot ? 0 : -1;
}
