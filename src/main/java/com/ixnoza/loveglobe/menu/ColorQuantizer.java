/*
 * Trains 256 neurons on sampled pixels, then turns them into a lookup palette. quantize runs the
 * steps in the order they need: learn moves neurons toward samples in values scaled by 16,
 * unbiasNetwork scales them back to 0..255 and numbers them, buildIndex sorts them by green and
 * fills greenIndex, and getColormap emits the palette by colour number. findNearest relies on the
 * sorted network and greenIndex, so it only gives correct colour numbers after buildIndex has run.
 */
package com.ixnoza.loveglobe.menu;

// Neural-network colour quantizer that reduces RGB pixel data to a 256-colour palette
class ColorQuantizer {
    /**
     * Input bytes, three per pixel, read in r, g, b order.
     */
    protected byte[] pixels;
    protected int byteCount;
    /**
     * Learning looks at about one pixel in sampleFactor; a larger factor also slows the alpha
     * decay.
     */
    protected int sampleFactor;
    /**
     * Divisor for each alpha decay step, set by learn to 30 + (sampleFactor - 1) / 3; e.g.
     * sampleFactor 10 gives 33.
     */
    protected int alphaDecay;
    /**
     * Each neuron holds r, g, b and, after unbiasNetwork, its colour number; during learning r, g,
     * b are 16 times the 0..255 colour values.
     */
    protected int[][] network;
    /**
     * Maps a green value to a network position near neurons with that green, filled by buildIndex
     * as the start point for findNearest.
     */
    protected int[] greenIndex = new int[256];
    /**
     * Per-neuron bias in fixed point; findWinner subtracts bias >> 12 from distances, so frequent
     * winners, whose bias goes negative, look farther away.
     */
    protected int[] neuronBias = new int[256];
    /**
     * Per-neuron win frequency in fixed point, starting at 256; findWinner decays it by 1/1024 per
     * call and adds 64 per win.
     */
    protected int[] neuronFrequency = new int[256];
    /**
     * Neighbour pull strengths indexed by distance from the winner, rebuilt by learn whenever
     * alpha and radius shrink.
     */
    protected int[] radiusPower = new int[32];

    public ColorQuantizer(byte[] pixels, int byteCount, int sampleFactor) {
        this.pixels = pixels;
        this.byteCount = byteCount;
        this.sampleFactor = sampleFactor;

        network = new int[256][];
        // Init neural network with a ramp from black to white
        for (int i = 0; i < 256; i++) {
            network[i] = new int[4];
            int[] neuron = network[i];
            // Neuron i starts at grey i * 16, so the ramp spans 0..4080 in the scaled space; e.g.
            // i = 255 gives 4080.
            neuron[0] = neuron[1] = neuron[2] = (i << 12) / 256;
            neuronFrequency[i] = 1 << 8;
            neuronBias[i] = 0;
        }
    }

    /**
     * Returns the colour number of the neuron with least summed absolute r, g, b difference, or -1
     * if none is under 1000. Starting at greenIndex[g], it walks up and down the green-sorted
     * network; each side stops once its green difference alone reaches the best distance, since
     * neurons further out differ in green even more.
     */
    public int findNearest(int r, int g, int b) {
        int best = -1;
        int bestDist = 1000;
        int start = greenIndex[g];

        // Search outwards from the green index in both directions
        for (int i = start, j = start - 1; (i < 256) || (j >= 0);) {
            if (i < 256) {
                int[] neuron = network[i];

                int dist = neuron[1] - g;
                // Going upward green only grows, so once the green gap reaches bestDist no later
                // neuron can win and this side ends.
                if (dist >= bestDist) {
                    i = 256;
                } else {
                    i++;

                    if (dist < 0) {
                        dist = -dist;
                    }
                    int a = neuron[0] - r;
                    if (a < 0) {
                        a = -a;
                    }
                    dist += a;
                    // Blue is added only if red plus green still beat the best, skipping work for
                    // clear losers.
                    if (dist < bestDist) {
                        a = neuron[2] - b;
                        if (a < 0) {
                            a = -a;
                        }
                        dist += a;
                        if (dist < bestDist) {
                            bestDist = dist;
                            best = neuron[3];
                        }
                    }
                }
            }

            if (j >= 0) {
                int[] neuron = network[j];

                // Mirror of the upward side, with the gap taken as g minus neuron green because
                // greens only fall going down.
                int dist = g - neuron[1];
                if (dist >= bestDist) {
                    j = -1;
                } else {
                    j--;
                    if (dist < 0) {
                        dist = -dist;
                    }
                    int a = neuron[0] - r;
                    if (a < 0) {
                        a = -a;
                    }
                    dist += a;
                    if (dist < bestDist) {
                        a = neuron[2] - b;
                        if (a < 0) {
                            a = -a;
                        }
                        dist += a;
                        if (dist < bestDist) {
                            bestDist = dist;
                            best = neuron[3];
                        }
                    }
                }
            }
        }

        return best;
    }

    /**
     * Pulls neurons within radius positions of winner i toward the sample, stepping outward on
     * both sides at once; the pull at distance m is radiusPower[m] / 262144. With last 32 (rad
     * 1024) and alpha 1024, m = 16 gives 1024 * ((1024 - 256) * 256 / 1024) = 196608, moving that
     * neuron 0.75 of the way.
     */
    protected void adjustNeighbors(int radius, int i, int r, int g, int b) {
        int lo = i - radius;
        // Bounds are exclusive, so clamping to -1 and 256 keeps k and j inside 0..255.
        if (lo < -1)
            lo = -1;
        int hi = i + radius;
        if (hi > 256)
            hi = 256;

        for (int j = i + 1, k = i - 1, m = 1; (j < hi) || (k > lo);) {

            int a = radiusPower[m++];
            if (j < hi) {
                int[] p = network[j++];
                try {
                    p[0] -= a * (p[0] - r) / 262144;
                    p[1] -= a * (p[1] - g) / 262144;
                    p[2] -= a * (p[2] - b) / 262144;
                } catch (Exception ex) {
                }
            }
            if (k > lo) {
                int[] p = network[k--];
                try {
                    p[0] -= a * (p[0] - r) / 262144;
                    p[1] -= a * (p[1] - g) / 262144;
                    p[2] -= a * (p[2] - b) / 262144;
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Palette of 768 bytes, r, g, b for each colour number 0..255. buildIndex reordered the
     * network, so index inverts column 3 to find the position holding each colour number. Values
     * must already be 0..255 from unbiasNetwork for the byte casts to keep them.
     */
    public byte[] getColormap() {
        byte[] map = new byte[3 * 256];
        int[] index = new int[256];
        for (int i = 0; i < 256; i++) {
            index[network[i][3]] = i;
        }

        int k = 0;
        for (int i = 0; i < 256; i++) {
            int j = index[i];
            map[k++] = (byte) (network[j][0]);
            map[k++] = (byte) (network[j][1]);
            map[k++] = (byte) (network[j][2]);
        }

        return map;
    }

    /**
     * Scans every neuron for the least summed absolute distance, both plain and with bias applied,
     * and returns the biased winner. On the same pass each frequency loses 1/1024 and that amount,
     * shifted left 10, goes to its bias; the plain winner then gains 64 frequency and loses 65536
     * bias, which adds 16 to its biased distance. Wins are thus spread toward neurons that rarely
     * win.
     */
    protected int findWinner(int r, int g, int b) {
        int bestDistance = Integer.MAX_VALUE;
        int bestPosition = -1;
        int i;
        int n;
        int dist, a, biasedDistance;
        int bestBiasDistance = bestDistance;
        int bestBiasPosition = bestPosition;

        for (i = 0; i < 256; i++) {
            int[] neuron = network[i];

            dist = neuron[0] - r;
            if (dist < 0) {
                dist = -dist;
            }
            a = neuron[1] - g;
            if (a < 0) {
                a = -a;
            }
            dist += a;
            a = neuron[2] - b;
            if (a < 0) {
                a = -a;
            }
            dist += a;

            if (dist < bestDistance) {
                bestDistance = dist;
                bestPosition = i;
            }

            biasedDistance = dist - (neuronBias[i] >> 12);
            if (biasedDistance < bestBiasDistance) {
                bestBiasDistance = biasedDistance;
                bestBiasPosition = i;
            }

            // Frequency starts at 256, so n is 0 and nothing decays until a neuron's frequency
            // reaches 1024.
            n = (neuronFrequency[i] >> 10);
            neuronFrequency[i] -= n;
            neuronBias[i] += (n << 10);
        }

        neuronFrequency[bestPosition] += 64;
        neuronBias[bestPosition] -= 65536;

        return (bestBiasPosition);
    }

    /**
     * Selection-sorts the network by green, swapping all four entries so colour numbers follow
     * their neurons, and fills greenIndex. Each green run gets its midpoint and skipped greens
     * point to the next run's start; e.g. greens 0, 0, 0 at positions 0..2 then 5 at position 3
     * set greenIndex[0] = 1 and greenIndex[1..4] = 3.
     */
    public void buildIndex() {
        int i, j, smallestPosition, start;
        int smallestValue;
        int[] p;
        int[] q;
        int previousValue;

        previousValue = 0;
        start = 0;

        for (i = 0; i < 256; i++) {
            p = network[i];
            smallestValue = p[1];
            smallestPosition = i;
            for (j = i + 1; j < 256; j++) {
                q = network[j];
                if (q[1] < smallestValue) {
                    smallestValue = q[1];
                    smallestPosition = j;
                }
            }
            q = network[smallestPosition];

            if (i != smallestPosition) {
                j = q[0];
                q[0] = p[0];
                p[0] = j;
                j = q[1];
                q[1] = p[1];
                p[1] = j;
                j = q[2];
                q[2] = p[2];
                p[2] = j;
                j = q[3];
                q[3] = p[3];
                p[3] = j;
            }

            if (smallestValue != previousValue) {
                greenIndex[previousValue] = ((start + i) >> 1);
                for (j = previousValue + 1; j < smallestValue; j++) {
                    greenIndex[j] = i;
                }
                previousValue = smallestValue;
                start = i;
            }
        }

        // Closes the last run, which ends at position 255, and points every higher green at 255.
        greenIndex[previousValue] = (start + 255) >> 1;
        for (j = previousValue + 1; j < 256; j++) {
            greenIndex[j] = 255;
        }
    }

    /**
     * Moves neuron i toward the sample by alpha / 1024 of the gap; at the starting alpha of 1024
     * it lands on the sample.
     */
    protected void alterSingle(int alpha, int i, int r, int g, int b) {
        int[] n = network[i];
        n[0] -= (alpha * (n[0] - r)) / 1024;
        n[1] -= (alpha * (n[1] - g)) / 1024;
        n[2] -= (alpha * (n[2] - b)) / 1024;
    }

    /**
     * Runs samplePixels training steps: each reads a pixel, scales it by 16, finds a winner and
     * pulls it and its neighbours toward it. Every delta steps, about a hundredth of the run,
     * alpha shrinks by 1/alphaDecay, radius by 1/30, and radiusPower is rebuilt. With fewer than 3
     * bytes no step runs.
     */
    public void learn() {
        int i, j, r, g, b;
        int radius, rad, alpha, step, delta, samplePixels;

        // Small inputs are sampled in full
        if (byteCount < 1509)
            sampleFactor = 1;
        alphaDecay = 30 + ((sampleFactor - 1) / 3);

        final byte[] p = pixels;
        int k = 0;
        int lengthcount = byteCount;
        samplePixels = byteCount / (3 * sampleFactor);
        delta = samplePixels / 100;
        if (delta == 0)
            delta = 1;
        alpha = 1024;
        // radius carries 6 fractional bits
        radius = 2048;

        // Integer neighbour radius: 2048 >> 6 = 32 neurons, matching radiusPower's 32 slots.
        int last = radius >> 6;
        rad = last * last;
        for (i = 0; i < last; i++)
            radiusPower[i] = alpha * (((rad - i * i) * 256) / rad);

        // Step is three times the first of 499, 491, 487 that does not divide byteCount, else
        // three times 503, so walking and wrapping the data visits scattered pixels; small inputs
        // step one pixel at a time.
        if (byteCount < 1509)
            step = 3;
        else if ((byteCount % 499) != 0)
            step = 1497; // 3*499
        else if ((byteCount % 491) != 0)
            step = 1473; // 3*491
        else if ((byteCount % 487) != 0)
            step = 1461; // 3*487
        else
            step = 1509; // 3*503

        int p0, p1, p2;

        i = 0;
        while (i < samplePixels) {
            p0 = p[k + 0];
            p1 = p[k + 1];
            p2 = p[k + 2];
            // Convert byte to vector of ints
            r = (0xff & p0) << 4;
            g = (0xff & p1) << 4;
            b = (0xff & p2) << 4;

            j = findWinner(r, g, b);
            // Move the winner and its neighbours towards the sample
            alterSingle(alpha, j, r, g, b);
            // With last at 0 the neighbour pass is skipped and only the winner moves.
            if (last != 0)
                adjustNeighbors(last, j, r, g, b);

            k += step;
            // Wraps past the end by subtracting byteCount, continuing the scattered walk near the
            // start.
            if (k >= lengthcount) {
                k -= byteCount;
            }

            i++;
            if ((i % delta) == 0) {
                alpha -= alpha / alphaDecay;
                // E.g. radius 2048 becomes 2048 - 68 = 1980, giving last = 30; a last of 1 is
                // treated as 0, ending neighbour updates.
                radius -= radius / 30;
                last = radius >> 6;
                if (last <= 1)
                    last = 0;
                rad = last * last;
                for (j = 0; j < last; j++)
                    radiusPower[j] = alpha * (((rad - j * j) * 256) / rad);
            }
        }
    }

    /**
     * learn and unbiasNetwork change the network in place, so running this twice would scale the
     * already-scaled values down by 16 again.
     */
    public byte[] quantize() {
        learn();
        unbiasNetwork();
        buildIndex();
        return getColormap();
    }

    /**
     * Divides r, g, b by 16 to undo the scaling from learn and stores each neuron's current
     * position as its colour number, before buildIndex reorders them.
     */
    public void unbiasNetwork() {
        for (int i = 0; i < 256; i++) {
            network[i][0] >>= 4;
            network[i][1] >>= 4;
            network[i][2] >>= 4;
            network[i][3] = i; // record color no
        }
    }
}
